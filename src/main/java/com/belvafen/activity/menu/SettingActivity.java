/*
 * Shows a settings web page in a WebView and turns special URLs the page navigates to into native
 * actions. onCreate builds the page address from the current user in Constant and the stored
 * "pics" preference. The WebViewClient catches "ios:back", "ios:quit", "tel:" and "pwd:" URLs and
 * routes them either to a dialog or to the Handler h, whose message codes close the screen, log
 * out, save a new password, retry loading, or show and hide the loading overlay. Network
 * availability is checked at start and again on each retry, and the retry path reloads the same
 * address after a five-second wait.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.db.UserDB;
import com.belvafen.eneity.User;
import com.belvafen.image.cache.FileCache;
import com.belvafen.image.cache.MemoryCache;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends Activity {
	private WebView webview;
	/**
	 * Built once in onCreate and reused by message 5 when the page is reloaded after a network
	 * retry.
	 */
	String storeurl = "";
	
    private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Set from a "pwd:" URL in the WebViewClient and read later when message 4 is handled, so it
	 * carries the value across the Handler hop.
	 */
	private String pass;
	private UserDB mUserDB;
	/**
	 * Loading overlay: hidden when a page finishes, shown by message 51 during a retry wait and
	 * hidden by message 52 when the network is down.
	 */
	private LinearLayout bgLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_set);
		
		webview = (WebView)findViewById(R.id.setWebview);
		webview.getSettings().setJavaScriptEnabled(true);
		bgLinearLayout = (LinearLayout)findViewById(R.id.bgLinearLayout);
		
		mSharedPreferences = getSharedPreferences("pelrira", MODE_PRIVATE);

		editor = mSharedPreferences.edit();	
		String pics = mSharedPreferences.getString("pics", "");
		// The tel parameter is added only when the stored password is non-null, non-empty and not
		// the literal text "null"; a user whose password is "null" gets the shorter URL with just
		// linkiid and imgs.
		if(Constant.getUser().getPass() != null && Constant.getUser().getPass().length() != 0 && !"null".equals(Constant.getUser().getPass())){
			storeurl = NetConstant.ROOTURLSS +"lianqi/mobileset/html/set.html?linkiid="+Constant.getUser().getLinkiid()
					+"&tel="+Constant.getUser().getTel()+"&imgs="+pics;
		}else {
			storeurl = NetConstant.ROOTURLSS +"lianqi/mobileset/html/set.html?linkiid="+Constant.getUser().getLinkiid()
					+"&imgs="+pics;
		}
		webview.loadUrl(storeurl);
		// If offline, this puts the failure dialog over the page that has just started loading.
		checkNetState();
		webview.setWebViewClient(new HelloWebViewClient());
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// back and quit need an exact match, while tel and pwd match anywhere in the URL, so
			// any URL containing "tel:" goes to the call dialog.
			if ("ios:back".equals(url)) {
				view.stopLoading();
				h.sendEmptyMessage(1);
			} else if ("ios:quit".equals(url)) {
				view.stopLoading();
				startQuitDialog();
			} else if(url.contains("tel:")){
				// replace removes every "tel:" and trim drops surrounding spaces, so "tel:
				// 4001234567 " becomes "4001234567".
				String tel = url.replace("tel:", "").trim();
				view.stopLoading();
				showDialog(tel);
			}else if(url.contains("pwd:")){
				// Everything after the removed "pwd:" becomes the new password, e.g. "pwd:abc123"
				// gives "abc123"; it is not trimmed.
				pass = url.replace("pwd:", "");
				view.stopLoading();
				h.sendEmptyMessage(4);
			}else{
				// Other links stay inside this WebView; returning true tells the WebView the
				// client has handled the navigation itself.
				view.loadUrl(url);
				return true;
			}
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			bgLinearLayout.setVisibility(View.GONE);
		}
	}
	 private boolean isDialogShowing = false;
	 private AlertDialog dlg;
	    public void showDialog(String tel) {
			// The flag blocks a second call dialog; because the dialog is not cancelable, the only
			// ways out are the two buttons, and both clear the flag.
			if (!isDialogShowing) {
				isDialogShowing = true;
				dlg = new AlertDialog.Builder(SettingActivity.this).create();
				dlg.setCancelable(false);
				// The custom layout is put in place after show(), since an AlertDialog builds its
				// default content when first shown.
				dlg.show();

				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_story_tel);

				TextView dialog_context = (TextView) window
						.findViewById(R.id.dialog_context);
				TextView dialog_tel = (TextView) window
						.findViewById(R.id.dialog_tel);
				TextView dialog_cancel = (TextView) window
						.findViewById(R.id.dialog_cancel);
				dialog_context.setText("呼叫" + tel);
				dialog_cancel
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isDialogShowing = false;
								dlg.dismiss();
							}
						});
				dialog_tel
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isDialogShowing = false;
								dlg.dismiss();
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still has to place the call.
								Intent telphoneIntet = new Intent(
										Intent.ACTION_DIAL);
								Uri data = Uri.parse("tel:" + tel);
								telphoneIntet.setData(data);
								startActivity(telphoneIntet);
							}
						});
			}
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only when the WebView has history: a URL without "#" closes the screen,
		// one with "#" steps back within the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			if (!webview.getUrl().contains("#")) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			} else {
				webview.goBack();
			}

			return true;
		}

		return false;

	}

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 close, 2 log out, 4 password saved, 5 recheck and reload, 51 show overlay,
			// 52 hide overlay.
			switch (msg.what) {
			case 1:
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;
			// Logout clears the stored linkiid and mac, both image caches and the app caches,
			// swaps in a blank User, resets the battery value and the WX flag, then returns
			// RESULT_OK to the caller.
			case 2:
				Constant.setIconPath(null);
				editor.putString("linkiid", "");
				editor.commit();
				User user = new User();
				
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				Constant.setUser(user);
				MemoryCache.clear();
				FileCache.clear();
				editor.putString("mac", "");
				editor.commit();
				ActionData.setBLEBATTERY(null);
				
				
				Constant.setWXsuccess(false);
				setResult(RESULT_OK);
				finish();
				break;
			case 4:
				Toast.makeText(SettingActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// The password from the pwd: URL is handed to Constant before the current user is
				// read, and that user's password is then written to UserDB under its linkiid.
				Constant.setUserPass(pass);
				User u = Constant.getUser();
				// A new UserDB is opened for this single update and closed straight after it.
				mUserDB = new UserDB(SettingActivity.this);
				mUserDB.updatePass(u.getLinkiid(), u.getPass());
				if (mUserDB != null) {
					mUserDB.close();
				}
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;
			case 5:
				// If the network is still down, the failure dialog comes back and the overlay is
				// hidden; the reload is issued either way.
				checkNetState();	
				webview.loadUrl(storeurl);
				break;
			case 51:
				bgLinearLayout.setVisibility(View.VISIBLE);
				break;
			case 52:
				bgLinearLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	private AlertDialog selectorDialog = null;
	private boolean isQuitDialogShowing = false;

	private void startQuitDialog() {
		if (!isQuitDialogShowing) {
			selectorDialog = new AlertDialog.Builder(SettingActivity.this)
					.create();
			selectorDialog.setCancelable(false);
			selectorDialog.show();

			Window window = selectorDialog.getWindow();
			window.setWindowAnimations(R.style.menu_animstyle);
			window.setContentView(R.layout.dialog_first_selector);

			LinearLayout dialogLinear = (LinearLayout) window
					.findViewById(R.id.dialogLinear);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
					.getLayoutParams(); // 取得当前对话框布局参数
			int screenWidth = Constant.getScreenWidth();
			// Dialog size follows screen width: 1080 px gives a box 810 wide and 405 high, a 2:1
			// ratio.
			lp.width = screenWidth * 3 / 4;
			lp.height = screenWidth * 3 / 8;
			dialogLinear.setLayoutParams(lp);

			TextView dialog_context = (TextView) window
					.findViewById(R.id.dialog_context);
			TextView dialog_yes = (TextView) window
					.findViewById(R.id.dialog_yes);
			TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

			dialog_context.setText("再考虑一下嘛");
			dialog_yes.setText("退出");
			dialog_no.setText("取消");

			dialog_yes.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectorDialog.dismiss();
					isQuitDialogShowing = false;
					// Confirming quit runs the logout in message 2.
					h.sendEmptyMessage(2);
				}
			});

			dialog_no.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectorDialog.dismiss();
					isQuitDialogShowing = false;
				}
			});
		}
	}
	 private AlertDialog netFailDialog = null;
		private boolean isNetFailDialogShowing = false;
		private void startNetDialog() {
			if (!isNetFailDialogShowing) {
				isNetFailDialogShowing = true;
				netFailDialog = new AlertDialog.Builder(SettingActivity.this).create();
				netFailDialog.setCancelable(false);
				netFailDialog.show();

				Window window = netFailDialog.getWindow();
				window.setWindowAnimations(R.style.menu_animstyle);
				window.setContentView(R.layout.dialog_first_selector);

				LinearLayout dialogLinear = (LinearLayout) window
						.findViewById(R.id.dialogLinear);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
						.getLayoutParams(); // 取得当前对话框布局参数
				int screenWidth = Constant.getScreenWidth();
				lp.width = screenWidth * 3 / 4;
				lp.height = screenWidth * 3 / 8;
				dialogLinear.setLayoutParams(lp);

				TextView dialog_context = (TextView) window
						.findViewById(R.id.dialog_context);
				TextView dialog_yes = (TextView) window
						.findViewById(R.id.dialog_yes);
				TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

				dialog_context.setText("请您检查网络连接是否正常");
				dialog_yes.setText("重试");
				dialog_no.setText("返回");

				dialog_yes.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						netFailDialog.dismiss();
						isNetFailDialogShowing = false;
						// The overlay appears at once, and 5000 ms later message 5 rechecks the
						// network and reloads storeurl.
						h.sendEmptyMessage(51);	
						h.sendEmptyMessageDelayed(5, 5000);
					}
				});

				dialog_no.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						netFailDialog.dismiss();
						isNetFailDialogShowing = false;
						// Giving up on the network closes the screen through message 1.
						h.sendEmptyMessage(1);
					}
				});
			}
		}
		  private void checkNetState() {
			if (!HttpHelper.isNetworkAvailable(this)) {
				
				startNetDialog();
                // The loading overlay is hidden while the failure dialog is up.
                h.sendEmptyMessage(52);	
			}
		}
}
