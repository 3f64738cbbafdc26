/*
 * Shows one message passed as a serializable Msg under the "msg" extra: title, time with today's
 * date removed, content, and an image view whose visibility depends on the message's image field.
 * With no extra, the views keep their layout contents.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.eneity.Msg;
import com.pelrira.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgDetailActivity extends Activity {

	private Msg msg;
	private Intent intent;
	private ImageView msgImage;
	private TextView msgTitle, msgTime, msgContext;
	
	private TextView centerText;
	
	private ImageView leftImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_msgdetail);

		initTitle();
		
		// Views must be found before initdata writes to them.
		initViews();
		msg = (Msg) getIntent().getSerializableExtra("msg");
		if(msg != null){
			initdata();
		}
	}

	private void initdata() {
		// Concatenating with "" turns a null field into the text "null" instead of throwing.
		msgTitle.setText(""+msg.getTitle());
		
		String timeTemp = msg.getTtime();
		// 当天的消息只显示时间
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
		String date = sDateFormat.format(new Date());
		if (timeTemp!=null && !timeTemp.equals("")) {
			// Same rule as the list: a time containing today's date keeps only the part left after
			// the date is removed.
			if(timeTemp.contains(date)){
				timeTemp = timeTemp.replace(date, "").trim();
			}
		}
		
		msgTime.setText(""+timeTemp);
		msgContext.setText(""+msg.getContext());
		
		String ImageUrl = msg.getImage();
		// The literal string "null" counts as no image, alongside null and the empty string.
		if(ImageUrl==null || ImageUrl.equals("")||ImageUrl.equals("null")){
			msgImage.setVisibility(View.GONE);
		}else{
			msgImage.setVisibility(View.VISIBLE);
		}
	}
	
	public void initTitle(){
		
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("消息");
		
	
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
	
	private void initViews() {
		msgImage = (ImageView) findViewById(R.id.msgImage);
		msgTitle = (TextView) findViewById(R.id.msgTitle);
		msgTime = (TextView) findViewById(R.id.msgTime);
		msgContext = (TextView) findViewById(R.id.msgContext);
	}

	@Override
	public void onBackPressed() {
		// Same exit animation as the back arrow.
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
