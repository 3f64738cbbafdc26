/*
 * Builds the invite screen. It shows a QR code that encodes the user's nickname, sized to three
 * quarters of the screen width and also written to a file on external storage. It also shows the
 * Linki ID, the nickname and an avatar fetched through the image cache. The title bar opens
 * CaptureActivity for scanning, and btn1 and btn2 share sharedView through WeChat with scene 0 or
 * 1. In onCreate the QR size and qr_image layout are set before createImage, which reads both, and
 * initView runs last.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belvafen.image.cache.AsyncImageLoader;
import com.belvafen.image.cache.ImageCacheManager;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.view.CircleImageView;
import com.pelrira.R;
import com.pelrira.WXTookit;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends Activity{

	/**
	 * The layout handed to WeChat sharing by btn1 and btn2.
	 */
	private LinearLayout sharedView;

	private TextView idText;
	
	private TextView centerText;
	
	private ImageView leftImg;
	
	 // 获取屏幕的宽度
	private int w = 0;
	private TextView rightText;
	// 这是图片的线长
	private int QR_WIDTH = 500, QR_HEIGHT = 500;

	private ImageView qr_image;

	// 微信一类----------
	private IWXAPI wxApi;

	private CircleImageView icon_invite;
	
	private TextView nickname_invite;
	
	/** 异步下载图片 */
	private AsyncImageLoader imageLoader;
	/**
	 * Holds the QR bitmap most recently generated by createImage.
	 */
	private Bitmap bitmap;
	/**
	 * Prefixed to a user icon value that does not already contain root2.
	 */
	private String root1 = "http://media.example:8080/PelriraCenter/files/";
	private String root2 = "http://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_invitefriends);

		initTitle();

		/**
		 * 获取屏幕大小
		 */
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        w = wm.getDefaultDisplay().getWidth();// 屏幕的宽（像素）  
        // A reported width of zero keeps the 500 by 500 default; otherwise, for example, a width
        // of 1080 gives 1080*3/4 = 810 for each side.
        if(w>0){
        	QR_WIDTH = w*3/4;
        	QR_HEIGHT = w*3/4;
        }

		qr_image = (ImageView) findViewById(R.id.qr_image);
		// The cast requires qr_image to sit directly in a LinearLayout; any other parent raises
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qr_image
				.getLayoutParams();
		lp.width = QR_WIDTH;
		lp.height = QR_HEIGHT;
		qr_image.setLayoutParams(lp);

		createImage();
		initView();
	}

	public void initView() {
		sharedView = (LinearLayout) findViewById(R.id.sharedView);
		idText = (TextView) findViewById(R.id.idText);
		// A null or empty Linki ID shows "无" instead.
		if (Constant.getUser().getLinkiid() != null
				&& !Constant.getUser().getLinkiid().equals("")) {
			idText.setText("Linki ID：" + Constant.getUser().getLinkiid());
		} else {
			idText.setText("Linki ID： 无");
		}

		// 设置头像和昵称-----------
		icon_invite = (CircleImageView) findViewById(R.id.icon_invite);
		nickname_invite = (TextView) findViewById(R.id.nickname_invite);
		if (Constant.getUser().getNickname() != null
				&& !Constant.getUser().getNickname().equals("")) {
			nickname_invite.setText(Constant.getUser().getNickname());
		} else {
			nickname_invite.setText(Constant.getUser().getNickname());
		}

		ImageCacheManager cacheMgr = new ImageCacheManager(InviteFriendsActivity.this);
		imageLoader = new AsyncImageLoader(InviteFriendsActivity.this,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

		if (Constant.getUser().getIcon() != null && !Constant.getUser().getIcon().equals("")) {
			// Writes the prefixed value back through Constant.setUserImage, so later reads of the
			// user icon get root1 plus the stored name.
			if (!Constant.getUser().getIcon().contains(root2)) {
				Constant.setUserImage(root1 + Constant.getUser().getIcon());
			}
		}
		
		// The avatar address here comes from NetConstant.ROOTURL, the Linki ID and ".png", not
		// from the icon field above. A non-null result is applied at once; a null one leaves the
		// view unchanged here.
		Bitmap bmp = imageLoader.loadBitmap(icon_invite,
					(NetConstant.ROOTURL + Constant.getUser().getLinkiid() + ".png")
							.trim(), true);
		if (bmp != null) {
			icon_invite.setImageBitmap(bmp);
		}
	}

	public void initTitle() {
		
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("邀请好友");

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("扫一扫");
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InviteFriendsActivity.this,
						CaptureActivity.class);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

		leftImg = (ImageView)findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	/**
	 * wechat
	 * 
	 * @param v
	 */
	public void btn1(View v) {
		// A new API object is created and registered on every tap; scene 0 is passed to
		// wechatShareView.
		wxApi = WXAPIFactory.createWXAPI(this, WXTookit.APPID);
		wxApi.registerApp(WXTookit.APPID);
		WXTookit.wechatShareView(wxApi, this, 0, sharedView);
	}

	/**
	 * wechat, scene 1
	 * 
	 * @param v
	 */
	public void btn2(View v) {
		// Same as btn1 but with scene 1.
		wxApi = WXAPIFactory.createWXAPI(this, WXTookit.APPID);
		wxApi.registerApp(WXTookit.APPID);
		WXTookit.wechatShareView(wxApi, this, 1, sharedView);
	}

	/**
	 * 创建二维码
	 */
	//生成二维码和保存到文件
	private void createImage() {
		try {
			String text = Constant.getUser().getNickname();

			// With no nickname, nothing is encoded, the image view stays empty and no file is
			// written.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}

			// 把输入的文本转为二维码
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// UTF-8 lets non-ASCII nicknames, such as Chinese ones, be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix martix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// Row-major ARGB buffer: the pixel at (x, y) lives at y*QR_WIDTH+x. With a width of
			// 810, x=5 and y=2 give index 1625. Set modules become opaque black and all others
			// opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (martix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			
			
			bitmap = Bitmap.createBitmap(QR_WIDTH,
					QR_HEIGHT, Bitmap.Config.ARGB_8888); 
			// The stride equals QR_WIDTH, matching the row-major layout built above.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qr_image.setImageBitmap(bitmap);
			// 将图片保存到本地 
			try {
				// A save failure is only printed; the QR code stays on screen.
				saveMyBitmap(bitmap, "code");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 把二维码图片保存到手机本地
	 * @param bm
	 * @param bitName
	 * @throws IOException
	 */
	public void saveMyBitmap(Bitmap bm, String bitName) throws IOException {
		//以下为保存路径
		File f = new File("/mnt/sdcard/Linki/" + bitName + ".lpng");
		// If the file already exists it is kept, and the stream opened below overwrites its
		// contents. An IOException thrown here reaches the catch in createImage.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			// If the stream cannot be opened, the method returns without writing anything.
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closing sits in its own try so a failed flush still closes the stream.
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back arrow.
		finish();
		overridePendingTransition(0, R.anim.close_right_out);

	}

}
