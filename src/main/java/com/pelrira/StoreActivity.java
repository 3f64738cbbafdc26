/*
 * Shows a web store page in a WebView, taking the address from the "storeurl" extra or a fixed
 * default when that extra is absent or empty. A WebChromeClient mirrors load progress into the bar
 * and hides it at 100, and links open inside the same view. Both the title's back image and the
 * back key close the screen with the same exit animation.
 */
package com.pelrira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StoreActivity extends Activity {
	private String storeurl=null;
	
	private ProgressBar mProgress;
	private ImageView leftImg;
	private TextView centerText;
	WebView webview;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        initTitle();
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 获取和设置相关属性
		if (bundle != null) {
			storeurl = bundle.getString("storeurl");
		}
		
		if(storeurl==null || storeurl.equals("")){
			storeurl="http://www.taobao.com/";
		}
		
		mProgress = (ProgressBar)findViewById(R.id.mProgress);
		this.webview=(WebView)this.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			// Each progress report makes the bar visible again, so it reappears for every new page
			// and hides once that page reaches 100.
			public void onProgressChanged(WebView view, int progress) {
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(progress);
				setProgress(progress);
				if (progress == 100) {
					mProgress.setVisibility(View.GONE);
				}
			}
		});
		webview.loadUrl(storeurl);
		webview.setWebViewClient(new HelloWebViewClient());
    }
    public void initTitle(){
    	centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("商城");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
    }
    
    private class HelloWebViewClient extends WebViewClient {
    	/**
    	 * Returning true after loading the URL here keeps navigation inside this WebView rather
    	 * than handing it to another app.
    	 */
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
    		return true;
    	}
    }
    public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
   } 
}
