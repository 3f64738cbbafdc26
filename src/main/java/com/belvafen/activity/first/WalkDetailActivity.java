/*
 * Shows one walk record passed in the intent under "walkrecord": its duration, distance and
 * counters, a map image, and actions to share it or save a snapshot of it. The "type" extra picks
 * where the image comes from. With "1" the image is decoded from a local file, and the handler
 * then uploads it and posts the record to the server. With "0" the image is loaded from a server
 * path through ImageLoader, and the record's date is shown in the title. HttpHelper replies arrive
 * in the listener set in initEvent, which chains a successful upload into the record post.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.activity.story.PublishStoryActivity;
import com.belvafen.eneity.WalKRecordChild;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.HttpHelper.onNetListener;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.pelrira.R;
import com.pelrira.WXTookit;
import com.pelrira.camera.util.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WalkDetailActivity extends Activity {
	
	
	private Button shareWalkBtn ,saveWalkBtn;
	private ImageView mapImg ,leftImg;
	private TextView durtanceText,meetText,waterText,shitText,peeText,distanceText,centerText;
	private WalKRecordChild walKRecordChild=null;
	private HttpHelper hhp;
	private FrameLayout mFrameLayout;
	private LinearLayout textLinearLayout, mapInfoLayout;
	private AlertDialog dlg;
	/**
	 * type defaults to "0" but is overwritten by the intent extra, which may be null; then neither
	 * image branch in initData runs. uploadPath holds the local image path for type "1".
	 * PictureName is the server file name made just before upload, reused by the record post and
	 * the share URL.
	 */
	private String type="0",uploadPath=null, PictureName=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walk_detail);
		// initTitle must run before initData, because the type "0" branch overwrites centerText,
		// which initTitle looks up.
		initTitle();
		Intent intent = getIntent();
		walKRecordChild = (WalKRecordChild)intent.getSerializableExtra("walkrecord");
		type = intent.getStringExtra("type");
		// initData creates hhp, so it has to run before initEvent attaches the network listener to
		// it.
		initData();
		initEvent();
	}
	
	private void initData() {
		shareWalkBtn = (Button)findViewById(R.id.shareWalkBtn); 
		mapImg = (ImageView)findViewById(R.id.mapImg);
		durtanceText = (TextView)findViewById(R.id.durtanceText);
		meetText = (TextView)findViewById(R.id.meetText);
		waterText = (TextView)findViewById(R.id.waterText);
		shitText = (TextView)findViewById(R.id.shitText);
		peeText = (TextView)findViewById(R.id.peeText);
		distanceText = (TextView)findViewById(R.id.distanceText);
		saveWalkBtn = (Button)findViewById(R.id.saveWalkBtn);
		mFrameLayout = (FrameLayout)findViewById(R.id.mFrameLayout);
		textLinearLayout = (LinearLayout)findViewById(R.id.textLinearLayout);
		mapInfoLayout = (LinearLayout)findViewById(R.id.mapInfoLayout);
		// The map is screen width minus 20dp wide, with a 4:3 aspect: for example, a 1000 px
		// result gives a height of 750 px.
		int w  = DeviceUtils.getScreenWidth(this)-DeviceUtils.dipToPX(this, 20);
		hhp = new HttpHelper(this);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapImg.getLayoutParams();
		lp.width = w;
		lp.height = w*3/4;
		mapImg.setLayoutParams(lp);
		if(walKRecordChild!=null){
			// Duration is a string of seconds, turned into milliseconds and split: "3725.4" gives
			// 3725400 ms, so hh=1, mm=(3725400-3600000)/60000=2 and ss=(125400-120000)/1000=5,
			// shown as "01:02:05".
			int currentMs = (int)(Float.parseFloat(walKRecordChild.getDuration())*1000);
			int hh = currentMs/(3600*1000);
			int mm = (currentMs-(hh*3600*1000))/60000;
			int ss = (currentMs-(hh*3600*1000)-(mm*60000))/1000;
			String hourText = "";
			if(hh<10){
				hourText = "0"+ hh;
			}else{
				hourText = hh+"";
			}
			String minuteText = "";
			if(mm<10){
				minuteText = "0"+ mm;
			}else{
				minuteText = mm+"";
			}
			String secondText = "";
			if(ss<10){
				secondText = "0"+ ss;
			}else{
				secondText = ss+"";
			}
			
			durtanceText.setText(hourText+":"+minuteText+":"+secondText);
			// The float distance is rounded half-up to two decimals, so "2.5" displays as "2.50".
			BigDecimal bd = new BigDecimal(Float.parseFloat(walKRecordChild.getDistance()));  
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			distanceText.setText(bd+"");
			meetText.setText(walKRecordChild.getMeetcount());
			waterText.setText(walKRecordChild.getDrinkcount());
			shitText.setText(walKRecordChild.getShitcount());
			peeText.setText(walKRecordChild.getPeecount());
			if(type!=null && "1".equals(type)){
				uploadPath = walKRecordChild.getImageurl();
				
				// decodeFile returns null for a missing or unreadable file; then no upload is
				// queued and the map stays empty, though the save button is still shown.
				Bitmap bm  = BitmapFactory.decodeFile(uploadPath);
				if(bm!=null){
					// The message is queued on the main thread, so it is handled after onCreate
					// returns; by then uploadPath is already set.
					h.sendEmptyMessage(2);
					mapImg.setImageBitmap(bm);
				}
				saveWalkBtn.setVisibility(View.VISIBLE);
			}
			if(type!=null && "0".equals(type)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				SimpleDateFormat sdf1 = new SimpleDateFormat("H");
				// dtime is parsed as epoch milliseconds; the "H" pattern yields the hour 0 to 23
				// in the default time zone.
				Long time = Long.parseLong(walKRecordChild.getDtime());
				int hour = Integer.parseInt(sdf1.format(time));
				String am = "";
				// One of three period labels is chosen by hour: 18 and later, 12 to 17, or earlier
				// than 12.
				if(hour>=18){
					am = "晚上";
				}else if(hour>=12){
					am = "下午";
				}else{
					am = "上午";
				}
				centerText.setText(sdf.format(time)+am);
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				// The server root is prefixed to the record's relative image path. The listener
				// sets the loaded bitmap on mapImg itself, since no view is bound to the load.
				ImageLoader.getInstance().loadImage((NetConstant.ROOTURL+walKRecordChild.getImageurl()).trim(), options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						mapImg.setImageBitmap(loadedImage);
					}
				});
				
				saveWalkBtn.setVisibility(View.GONE);
			}
			
		}
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Message codes: 2 uploads the local image, 1 posts the record after the upload succeeds, and
	 * 5 shows a toast.
	 */
	Handler h = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// The timestamp sent is the current time, not the record's dtime; PictureName is
				// the value set by case 2.
				hhp.Outdoors("1", Constant.getUser().getLinkiid(),null, Calendar.getInstance().getTimeInMillis()+"",
						walKRecordChild.getDistance(), walKRecordChild.getPeecount(),walKRecordChild.getShitcount(),walKRecordChild.getMeetcount(),walKRecordChild.getDrinkcount(), walKRecordChild.getDuration(),PictureName);
				break;
			case 2:
				if(uploadPath!=null && uploadPath.length()!=0){
					String dtime= "" +Calendar.getInstance().getTimeInMillis();
					// The name is built as the user's linkiid, "outDoorsPath", the current millis
					// and ".png". Request id "0" is what the listener matches to trigger case 1.
					PictureName = Constant.getUser().getLinkiid()+"outDoorsPath"+ dtime +".png";
					hhp.upload("0", uploadPath, 1, 1, PictureName);
				}
				break;
			case 5:
				Toast.makeText(WalkDetailActivity.this, "保存到联奇相册", Toast.LENGTH_SHORT).show();
				break;
			}
		} 
		
	};
	
	private void initTitle(){
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("遛狗详情");
		leftImg = (ImageView)findViewById(R.id.leftImg);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setVisibility(View.VISIBLE);
	}
	
	private void initEvent(){
		leftImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
		shareWalkBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showShareDialog();
			}
			
		});
		
		saveWalkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The file name comes from the current time to the second, so a second save within
				// the same second replaces the first.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒遛狗记录");
				boolean b = saveBitmap(WXTookit.convertViewToBitmap(mapInfoLayout), 
						sdf.format(new Date())+".png");
				if(b){
					Toast.makeText(WalkDetailActivity.this, "保存到联奇相册成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(WalkDetailActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		hhp.setOnNetListener(new onNetListener() {
			@Override
			public void onSuccess(String WhichRequest,String result) {
				// Success of request "0" (the upload) triggers the record post. Request "1" is
				// that post, whose result is only logged.
				if("0".equals(WhichRequest)){
					h.sendEmptyMessage(1);
				}
				if("1".equals(WhichRequest)){
					try {
						// The result's ISO-8859-1 bytes are reinterpreted as UTF-8 before
						// printing.
						String js = new String(result.getBytes("8859_1"),"UTF-8");
						System.out.println("js==="+js);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onNetFailure(String WhichRequest,String Msg) {
			}
			
			@Override
			public void onError(String WhichRequest,String Msg) {
			}
		});
	}
	
	private void showShareDialog() {
		// A new dialog is built on each tap. Its window content is replaced only after show(),
		// with the share menu shown at the bottom.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(true); ///< 设置dialog上的东西能够被点击于取消操作
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_first_share);
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setGravity(Gravity.BOTTOM);
		LinearLayout storyText = (LinearLayout)window.findViewById(R.id.dialog_story);
		LinearLayout wxText = (LinearLayout)window.findViewById(R.id.dialog_weixin);
		LinearLayout pyQuanText = (LinearLayout)window.findViewById(R.id.dialog_pyQuan);
		TextView cancelText = (TextView)window.findViewById(R.id.dialog_cancel);

		storyText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// imgPath is null if the snapshot could not be written; it is passed on unchanged.
				String imgPath = saveBitmap(WXTookit.convertViewToBitmap(mapInfoLayout));
				Intent i = new Intent(WalkDetailActivity.this,PublishStoryActivity.class);
				i.putExtra("img",imgPath);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		wxText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				IWXAPI wxApi = WXAPIFactory.createWXAPI(WalkDetailActivity.this, WXTookit.APPID);
				wxApi.registerApp(WXTookit.APPID);
				String shareURL = NetConstant.WALKSHARE;
				if(type!=null && "0".equals(type)){
					shareURL += "img=" + walKRecordChild.getImageurl();
				} 
				if(type!=null && "1".equals(type)){
					// PictureName exists only once the type "1" upload message has run; otherwise
					// the URL carries no img parameter.
					if(PictureName != null && PictureName.length() > 1)
						shareURL += "img=" + PictureName;
				} 
				// Values are taken from the displayed text, so duration is "hh:mm:ss" and distance
				// has two decimals. They are appended without URL encoding.
				shareURL += "&distance=" + distanceText.getText().toString() + "&duration=" + durtanceText.getText().toString() 
						+ "&peecount=" + walKRecordChild.getPeecount() + "&shitcount=" + walKRecordChild.getShitcount() 
						+ "&meetcount=" + walKRecordChild.getMeetcount() + "&drinkcount=" + walKRecordChild.getDrinkcount();
				// This handler and the one below differ only in the 0 or 1 passed here.
				WXTookit.wechatWalkUrl(wxApi, WalkDetailActivity.this, 0, shareURL, mapImg); 
			}
		});
		pyQuanText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				IWXAPI wxApi = WXAPIFactory.createWXAPI(WalkDetailActivity.this, WXTookit.APPID);
				wxApi.registerApp(WXTookit.APPID);
				String shareURL = NetConstant.WALKSHARE;
				if(type!=null && "0".equals(type)){
					shareURL += "img=" + walKRecordChild.getImageurl();
				} 
				if(type!=null && "1".equals(type)){
					if(PictureName != null && PictureName.length() > 1)
						shareURL += "img=" + PictureName;
				} 
				shareURL += "&distance=" + distanceText.getText().toString() + "&duration=" + durtanceText.getText().toString() 
						+ "&peecount=" + walKRecordChild.getPeecount() + "&shitcount=" + walKRecordChild.getShitcount() 
						+ "&meetcount=" + walKRecordChild.getMeetcount() + "&drinkcount=" + walKRecordChild.getDrinkcount();
				WXTookit.wechatWalkUrl(wxApi, WalkDetailActivity.this, 1, shareURL, mapImg); 
			}
		});
		
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Writes the bitmap as a lossless PNG into the Linki/map folder on external storage and
	 * returns the absolute path, or null if opening or writing the file fails.
	 */
	public String saveBitmap( Bitmap bm) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name carries a timestamp to the second, so a file with the same name is deleted
		// first.
		File file = new File(Environment.getExternalStorageDirectory()+"/Linki/map/", "map_"+sdf.format(new Date())+".lpng");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	 /**
	  * Writes the bitmap as a PNG named filenames into the KiKiCamera folder and returns true, or
	  * false if the write fails.
	  */
	 public boolean saveBitmap(Bitmap bm, String filenames) {
	        // The folder is created on first use.
	        File f = new File(Environment.getExternalStorageDirectory()+"/KiKiCamera/");
			if(!f.exists()){
				f.mkdirs();
			}
	        File file = new File(Environment.getExternalStorageDirectory()+"/KiKiCamera/", filenames);
	        if(file.exists()){
	        	file.delete();
	        }
	        try {
	            FileOutputStream out = new FileOutputStream(file);
	            // PNG is lossless, so the quality value 100 has no effect.
	            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
	            out.flush();
	            out.close();
	            return true;
	        } catch (FileNotFoundException e) {
	                e.printStackTrace();        
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return false;
	    }

	/**
	 * finish() and the custom exit animation make back match the title's back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
