/*
 * Shows one breed record. On create it reads the passed Pettype, derives a numeric id from its
 * flag and asks HttpHelper for the record under the request tag "20". The success callback parses
 * the JSON reply with getJSON into baikeDetail and posts message 1 to the Handler h. The handler
 * fills the text views and, when the record has images, builds the image pager. Pager pages are
 * blank ImageViews that are filled one at a time as each page is selected. Tapping a page opens
 * PicShowActivity at the current index with the whole record, and onArrow toggles five text
 * sections between one line and full height.
 */
package com.belvafen.activity.baike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.eneity.Pettype;
import com.belvafen.eneity.baike;
import com.belvafen.net.HttpHelper;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeDetailActivity extends Activity {

	/**
	 * Passed in by the caller under the "pettype" extra; it supplies the numeric flag for the
	 * request and the title shown once data arrives.
	 */
	private Pettype pettype;
	private TextView centerText;
	private ImageView leftImg;
	/**
	 * Stays null until a successful reply, and stays null as well when getJSON rejects the reply.
	 */
	private baike baikeDetail = null;

	private ViewPager viewpager;

	private TextView ename;
	private TextView nationality;
	private TextView prive;
	private TextView lifespane;
	private TextView height;
	private TextView weight;
	private TextView character;
	private TextView diseases;
	private TextView introduction;
	private TextView form;
	private TextView personality;
	private TextView maintenance;
	private TextView feeding;

	private ImageView arrow1;
	private ImageView arrow2;
	private ImageView arrow3;
	private ImageView arrow4;
	private ImageView arrow5;

	/**
	 * Prefix for image URLs; initdata replaces it with a per-record folder before sending the
	 * request, so each image URL is prefix + image name + ".jpg".
	 */
	private String UrlHead = "http://www.petdata.example/petdog/";

	private int width;

	private TextView picNum;
	private FrameLayout parentFrame;

	/**
	 * Each flag says what the next tap on its section does: true expands it to full height, false
	 * collapses it to one line. flag1 starts false, so the first tap on the introduction collapses
	 * it, while the first tap on any of the other four expands it.
	 */
	private boolean flag1 = false;
	private boolean flag2 = true;
	private boolean flag3 = true;
	private boolean flag4 = true;
	private boolean flag5 = true;

	/**
	 * One ImageView per record image, in the order of the images list; the adapter hands these
	 * same instances to the pager instead of creating new pages.
	 */
	private ArrayList<ImageView> pageList = new ArrayList<ImageView>();

	/**
	 * Index of the selected page, kept in sync by the page listener so that a tap opens the viewer
	 * at the page in view.
	 */
	private int currentImg = 0;

	private HttpHelper hhp;

	/**
	 * Returns the stored ImageView itself as the page key, which is why isViewFromObject compares
	 * by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageList.get(position));
			// The listener is set each time the page is added; it reads currentImg and baikeDetail
			// at tap time, not when it is set.
			pageList.get(position).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(BaikeDetailActivity.this,
									PicShowActivity.class);
							Bundle b = new Bundle();
							// PicShowActivity reads these two extras under the same keys,
							// "position" and "baike".
							b.putInt("position", currentImg);
							b.putSerializable("baike", baikeDetail);
							i.putExtras(b);
							startActivity(i);
							overridePendingTransition(R.anim.scale_in,
									R.anim.alpha_out);
						}
					});
			return pageList.get(position);
		}
	};

	/**
	 * Order matters: the views are looked up before initdata sends the request whose reply fills
	 * them, and pettype is read before initdata because initdata takes the id from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike_detail);
		initTitle();
		initViews();
		pettype = (Pettype) getIntent().getSerializableExtra("pettype");
		initdata();
	}

	/**
	 * Sets a fixed title, which the handler later replaces with the breed title, and a back button
	 * that closes with the same exit animation as onBackPressed.
	 */
	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("百科详情");

		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaikeDetailActivity.this.finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void initViews() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ename = (TextView) findViewById(R.id.ename);
		nationality = (TextView) findViewById(R.id.nationality);
		prive = (TextView) findViewById(R.id.prive);
		lifespane = (TextView) findViewById(R.id.lifespane);
		height = (TextView) findViewById(R.id.height);
		weight = (TextView) findViewById(R.id.weight);
		character = (TextView) findViewById(R.id.character);
		diseases = (TextView) findViewById(R.id.diseases);
		introduction = (TextView) findViewById(R.id.introduction);
		form = (TextView) findViewById(R.id.form);
		personality = (TextView) findViewById(R.id.personality);
		maintenance = (TextView) findViewById(R.id.maintenance);
		feeding = (TextView) findViewById(R.id.feeding);

		arrow1 = (ImageView) findViewById(R.id.arrow1);
		arrow2 = (ImageView) findViewById(R.id.arrow2);
		arrow3 = (ImageView) findViewById(R.id.arrow3);
		arrow4 = (ImageView) findViewById(R.id.arrow4);
		arrow5 = (ImageView) findViewById(R.id.arrow5);

		picNum = (TextView) findViewById(R.id.picNum);
		parentFrame = (FrameLayout) findViewById(R.id.parentFrame);
	}

	/**
	 * Called from the handler only when the record has at least one image. The pager height is 3/4
	 * of the screen width minus 15dp; for example, a 1080px wide screen at density 3 gives 810 -
	 * 45 = 765px. It creates one page per image, sets the adapter and loads only the first image;
	 * later images load as their page is selected.
	 */
	public void initViewPage() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		/** 设置图片的高度为屏幕宽度的3/4减去15dp */
		int px = width * 3 / 4 - BaikeDetailActivity.dip2px(this, 15);
		params.height = px;
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		viewpager.setLayoutParams(params);
		parentFrame.setVisibility(View.VISIBLE);
		picNum.setText("1/" + baikeDetail.getImages().size());
		for (int i = 0; i < baikeDetail.getImages().size(); i++) {
			addImageView(UrlHead+baikeDetail.getImages().get(i)+".jpg");
		}
		viewpager.setAdapter(mPagerAdapter);

		loadViewPage(0);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentImg = position;
				loadViewPage(currentImg);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Sets the counter to the 1-based position, so index 1 of 4 images shows "2/4". It then
	 * fetches image i through ImageLoader and sets the bitmap on page i when loading completes.
	 * Images are cached in memory and on disk, and RGB_565 stores two bytes per pixel instead of
	 * four.
	 */
	private void loadViewPage(final int i) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		picNum.setText((i + 1) + "/" + baikeDetail.getImages().size());
		if (baikeDetail.getImages() != null && pageList != null) {
			if (pageList.get(i) != null) {
				ImageLoader.getInstance().loadImage(
						UrlHead+baikeDetail.getImages().get(i)+".jpg",
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								pageList.get(i).setImageBitmap(loadedImage);
							}
						});
			}
		}
	}

	/**
	 * Appends a blank clickable page; its image is set later by loadViewPage using the page index.
	 */
	public void addImageView(String url) {
		ImageView im = new ImageView(this);
		im.setClickable(true);
		pageList.add(im);
	}

	/**
	 * Registers the reply listener before sending the request. Each callback checks the tag "20",
	 * the same tag passed to hhp.baike. The id is the Pettype flag minus 100: flag "105" gives id
	 * 5, image folder ".../D5/" and a request for "5". The flag must be numeric text, and a result
	 * of 0 or less sends no request.
	 */
	public void initdata() {
		hhp = new HttpHelper(this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String str) {
				if (code.equals("20")) {
					baikeDetail = getJSON(str);
					// getJSON may return null; the message is still posted and the handler checks
					// for null. Posting to h moves the view updates onto the thread the handler is
					// bound to.
					h.sendEmptyMessage(1);
				}
			}

			@Override
			public void onNetFailure(String code, String str) {
				// Shows the failure text from HttpHelper as a short toast.
				if (code.equals("20")) {
					Toast.makeText(BaikeDetailActivity.this, str,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String code, String str) {
				if (code.equals("20")) {

				}
			}
		});

		if (pettype != null && pettype.getFlag() != null
				&& !pettype.getFlag().equals("")) {
			String flag = pettype.getFlag();
			int id = Integer.parseInt(flag) - 100;
			if (id > 0) {
				UrlHead = "http://www.petdata.example/petdog/D" + id + "/";
				hhp.baike("20", id + "");
			}
		}
	}

	/**
	 * Shared click handler. Each arrow id and its section's text view id fall into the same case,
	 * so tapping either one toggles that section and swaps the arrow icon to match.
	 */
	public void onArrow(View v) {
		switch (v.getId()) {
		case R.id.arrow1:
		case R.id.introduction:
			if (flag1) {
				introduction.setSingleLine(false);
				arrow1.setImageResource(R.drawable.ncyclopedia_close_btn_n);
				flag1 = false;
			} else {
				introduction.setSingleLine(true);
				arrow1.setImageResource(R.drawable.ncyclopedia_open_btn_n);
				flag1 = true;
			}
			break;
		case R.id.arrow2:
		case R.id.form:
			if (flag2) {
				form.setSingleLine(false);
				arrow2.setImageResource(R.drawable.ncyclopedia_close_btn_n);
				flag2 = false;
			} else {
				form.setSingleLine(true);
				arrow2.setImageResource(R.drawable.ncyclopedia_open_btn_n);
				flag2 = true;
			}
			break;
		case R.id.arrow3:
		case R.id.personality:
			if (flag3) {
				personality.setSingleLine(false);
				arrow3.setImageResource(R.drawable.ncyclopedia_close_btn_n);
				flag3 = false;
			} else {
				personality.setSingleLine(true);
				arrow3.setImageResource(R.drawable.ncyclopedia_open_btn_n);
				flag3 = true;
			}
			break;
		case R.id.arrow4:
		case R.id.maintenance:
			if (flag4) {
				maintenance.setSingleLine(false);
				arrow4.setImageResource(R.drawable.ncyclopedia_close_btn_n);
				flag4 = false;
			} else {
				maintenance.setSingleLine(true);
				arrow4.setImageResource(R.drawable.ncyclopedia_open_btn_n);
				flag4 = true;
			}
			break;
		case R.id.arrow5:
		case R.id.feeding:
			if (flag5) {
				feeding.setSingleLine(false);
				arrow5.setImageResource(R.drawable.ncyclopedia_close_btn_n);
				flag5 = false;
			} else {
				feeding.setSingleLine(true);
				arrow5.setImageResource(R.drawable.ncyclopedia_open_btn_n);
				flag5 = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created without an explicit Looper, so it is bound to the looper of the thread that
	 * constructs the activity; only message 1 is handled.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The title comes from pettype rather than the reply, so it is set even when
				// parsing failed.
				centerText.setText(pettype.getTitle());
				if (baikeDetail != null) {
					ename.setText(baikeDetail.getEname());
					nationality.setText(baikeDetail.getNationality()); // 原产地
					// An empty value leaves the view's existing text in place. A price of "暂无" is
					// shown as it is; any other price gets "元" appended, so "3000" becomes
					// "3000元".
					if (!baikeDetail.getPrive().equals("")) // 参考价
						if (baikeDetail.getPrive().equals("暂无"))
							prive.setText(baikeDetail.getPrive());
						else
							prive.setText(baikeDetail.getPrive() + "元");
					if (!baikeDetail.getLifespane().equals("")) // 寿命
						lifespane.setText(baikeDetail.getLifespane() + "年");
					if (!baikeDetail.getHeight().equals("")) // 身高
						height.setText(baikeDetail.getHeight() + "CM");
					if (!baikeDetail.getWeight().equals("")) // 体重
						weight.setText(baikeDetail.getWeight() + "KG");
					// Multiple traits arrive joined by "#" and are shown joined by "、", so "a#b"
					// becomes "a、b"; diseases below use the same format.
					if (!baikeDetail.getCharacter().equals("")) { // 性格
						String s = baikeDetail.getCharacter();
						s = s.replace("#", "、");
						character.setText(s);
					}
					if (!baikeDetail.getDiseases().equals("")) { // 常见疾病
						String disease = baikeDetail.getDiseases().replace("#",
								"、");
						if (disease == null || disease.equals("")) {
							diseases.setText("暂无");
						} else {
							diseases.setText(disease);
						}
					}
					introduction.setText(baikeDetail.getIntroduction());
					form.setText(baikeDetail.getForm());
					personality.setText(baikeDetail.getPersonality());
					maintenance.setText(baikeDetail.getMaintenance());
					feeding.setText(baikeDetail.getFeeding());
					// The pager is built only when there is at least one image, so initViewPage
					// and loadViewPage(0) always get a non-empty list.
					if (baikeDetail.getImages().size() > 0)
						initViewPage();
				}
				break;
			}
		}
	};

	/**
	 * Converts dp to pixels, rounding to nearest: 15dp at density 2.0 gives 15 * 2 + 0.5 = 30.5,
	 * which is truncated to 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns null for null or empty input, for text not containing "petdog", and when any key is
	 * missing or has the wrong type, since getString and getJSONArray then throw JSONException.
	 * Otherwise it copies each string field of the "petdog" object into a new record, and copies
	 * the "images" array, in order, into the record's image list.
	 */
	public baike getJSON(String strResult) {
		try {
			List<String> list;
			baike detail = new baike();
			if (strResult == null || strResult.equals(""))
				return null;
			if (strResult.contains("petdog")) {
				JSONObject jsonObj = new JSONObject(strResult);
				JSONObject json = jsonObj.getJSONObject("petdog");
				detail.setId(json.getString("id"));
				detail.setCname(json.getString("cname"));
				detail.setEname(json.getString("ename"));
				detail.setAliasname(json.getString("aliasname"));
				detail.setPrive(json.getString("prive"));
				detail.setNationality(json.getString("nationality"));
				detail.setLifespane(json.getString("lifespane"));
				detail.setHeight(json.getString("height"));
				detail.setWeight(json.getString("weight"));
				detail.setDiseases(json.getString("diseases"));
				detail.setCharacter(json.getString("character"));
				detail.setDefaultImage(json.getString("defaultImage"));
				detail.setIntroduction(json.getString("introduction"));
				detail.setForm(json.getString("form"));
				detail.setPersonality(json.getString("personality"));
				detail.setMaintenance(json.getString("maintenance"));
				detail.setFeeding(json.getString("feeding"));
				JSONArray images = json.getJSONArray("images");
				list = new ArrayList<String>();
				for (int i = 0; i < images.length(); i++) {
					list.add(images.getString(i));
				}
				detail.setImages(list);
				return detail;
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same exit animation as the title bar's back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
