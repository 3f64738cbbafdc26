/*
 * Collects a short feedback text and posts it through HttpHelper under request code "4". onCreate
 * binds the views, attaches a counter that shows how many of 140 characters remain, sets up the
 * title bar's back button and registers the network listener. sendBtn submits the text with the
 * user's linkiid and a millisecond timestamp. On success the Handler shows a thank-you dialog
 * (message 1) and, 1.5 seconds later, dismisses it and closes the screen (message 2); both
 * messages share the dlg field, so 2 must follow 1.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.pelrira.R;

import java.util.Calendar;

public class TucaoActivity extends Activity {
	private ImageView leftImg;
	private TextView centerText;
	private EditText conText;
	private TextView maxText;
	private HttpHelper hhp;
	private AlertDialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_tucao);
		// This no-argument findViewById is a private overload, separate from Activity's
		// findViewById(int); it must run before setListener, which uses conText.
		findViewById();
		setListener();
		initTitle();
		initdata();
		
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("吐槽");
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
	private void findViewById(){
		conText = (EditText)findViewById(R.id.conText);
		maxText = (TextView)findViewById(R.id.maxText);
		
	}
	private void setListener(){
		conText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count is 140 minus the current length: 25 characters typed shows
				// "还可以输入115字".
				maxText.setText("还可以输入"+(140-conText.getText().length())+"字");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	public void initdata(){
		hhp = new HttpHelper(TucaoActivity.this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			
			@Override
			public void onSuccess(String code, String json) {
				// Only responses tagged "4", the code sendBtn sends, are acted on; other codes are
				// ignored.
				if(code.equals("4")){
					System.out.println("吐槽======"+json);
					h.sendEmptyMessage(1);
					try {
						// The sleep spaces message 2 after message 1 so the thank-you dialog stays
						// visible for 1500 ms before the screen closes.
						Thread.sleep(1500);
						h.sendEmptyMessage(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onNetFailure(String code, String error) {
					if(code.equals("4")){
						Toast.makeText(TucaoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						System.out.println("========网络错误");
					}	
			}
			
			@Override
			public void onError(String code, String error) {
				if(code.equals("4")){
						Toast.makeText(TucaoActivity.this, error, Toast.LENGTH_SHORT).show();
				}	
			}
		});
	}
	
	
	public void sendBtn(View v){
		// getText() returns an Editable, so the equals("") test does not match it; emptiness is
		// decided by the length check.
		if(conText.getText() != null && !conText.getText().equals("") && conText.getText().length() != 0){
			// With no linkiid nothing is sent and no message is shown.
			if(Constant.getUser().getLinkiid() != null){
					String time = Calendar.getInstance().getTimeInMillis()+"";
					hhp.Tucao("4", Constant.getUser().getLinkiid(), conText.getText().toString(), time);	
			}
		}else {
			Toast.makeText(TucaoActivity.this, "不能发布空消息", Toast.LENGTH_SHORT).show();
		}
		
	}
	Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dlg = new AlertDialog.Builder(TucaoActivity.this).create();
				dlg.setCancelable(false);
				dlg.show();
				
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.menu_animstyle);
				window.setContentView(R.layout.dialog_font);
				window.setGravity(Gravity.CENTER);
				((TextView)window.findViewById(R.id.toast_text)).setText("谢谢您的参与，我们会做得更好！");
				
				break;
			case 2:
				// Depends on dlg having been created by message 1.
				dlg.dismiss();
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes with the same slide-out animation as the title-bar back button.
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
