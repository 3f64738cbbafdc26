/*
 * Shows the current user's daily calorie records in a horizontal gallery, titled with the dog's
 * nickname when one is set. onCreate sets up the title bar first, then loads records from
 * CalorieDB by the user's id. The database stays open until onDestroy closes it. Selecting a day
 * shows its calorie total and a message picked by its value. With no records, only a no-records
 * note is shown.
 */
package com.pelrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.adapter.galleryAdapter4;
import com.belvafen.db.CalorieDB;
import com.belvafen.eneity.Calorie;
import com.belvafen.test.Constant;

import java.util.ArrayList;
import java.util.List;

public class CalorieActivity extends Activity{
	
	private ImageView leftImg;//returnBack
	
	private TextView centerText;
	
	private TextView caloriText,caloriValue;
	
	private Gallery gallery;
	
	private List<Calorie> cList = new ArrayList<Calorie>();
	private CalorieDB calorieDB;
	
	private galleryAdapter4 adapter;
	private int displayHeight;
	
	/**
	 * Messages are indexed by 50 kcal band from 500 kcal. With 27 entries, only values from 500 to
	 * 1849 get a message.
	 */
	private String[] stringText = {"再多跑两步就能消耗一大块白切鸡呢。","半打柴鸡蛋的热量都被汪给摔掉了。","明天买只白切鸡，主人半只我半只。","主人给我火腿一小块，我能奔跑一整天。","我今天消耗了一块火腿的热量哟。","半打大鸭蛋，也就够我吃一天。","今天消耗这么多热量，得吃半斤羊肉补回来。","来半斤猪肉解解馋","鳕鱼两大块，味道还不赖","闲着也没事，吃俩烤鸡翅","吃了根香肠，唯一的遗憾是里面没骨头","一把牛肉松，饥饿一扫空","一把牛肉粒，吃着有嚼劲","别看猪蹄小，热量可不少","从东走到西，吃块大扒鸡","一根大鸡腿，才能堵住嘴","白吐司，挺松软，吃个半袋一转眼","白米饭，来半盆，吃完我得缓缓神","大馒头，最扛饿，居然吃了两大个","肉松别放辣，面包裹一下","石斑鱼，很新鲜，吃了半斤得遛弯","一斤香肠吃不了，来个半斤刚刚好","来半打包子，要有肉哦","一包牛肉松啊，飞在花丛中啊，冲啊，啪啪，吃啊，pia~pia~","怎么又是石斑鱼?还这么一大块？","吃了一块羊排，就不能再吃第二块了","猪肉每周只能吃一大块，不然会胖死的"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calorie);
		
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	public void initTitle(){
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("运动记录");
		// The generic title stays when there is no dog, or when the nickname is null or empty.
		if(Constant.getDogs() != null && Constant.getDogs().getNickname() != null && !Constant.getDogs().getNickname().equals("")){
			centerText.setText(Constant.getDogs().getNickname()+"的运动记录");
		}
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The 0 means the screen being revealed gets no enter animation. The back button
				// below finishes the same way.
				overridePendingTransition(0,R.anim.close_right_out);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check covers an onCreate that stopped before initView opened the database.
		if (calorieDB != null) {
			calorieDB.close();
		}
	}
	
	private void initView(){
		caloriText = (TextView) findViewById(R.id.caloriText);
		caloriValue = (TextView) findViewById(R.id.caloriValue);
		
		gallery = (Gallery) findViewById(R.id.gallery4);
		
		calorieDB = new CalorieDB(this);
		// Constant.getUser() must be non-null here, and its id selects which records load.
		cList = calorieDB.select(Constant.getUser().getLinkiid());
		
		// A null or empty list leaves the gallery with no adapter or listener.
		if(cList != null && cList.size() != 0){
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
			displayHeight = wm.getDefaultDisplay().getHeight();
			// Each gallery item is given half the screen height.
			adapter = new galleryAdapter4(this, cList, displayHeight*1/2);
			gallery.setSpacing(20);
			gallery.setAdapter(adapter);
			// The most recent record, the last in the list, starts selected.
			gallery.setSelection(cList.size() -1);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					adapter.setSelectItem(position);
					// one message per 50 kcal step above 500 kcal; below 500 kcal x is -1
					int value = Integer.parseInt(cList.get(position).getValues());
					// The explicit -1 is needed because Java division truncates toward zero.
					// Without it, 480 gives (-20)/50 = 0 and would show the first message.
					// Example: 620 gives 120/50 = 2, so stringText[2] is shown.
					int x = value < 500 ? -1 : (value - 500)/50;
					caloriValue.setText("当日消耗"+cList.get(position).getValues()+"千卡的热量");
					
					// Values of 1850 or more give x of at least 27, so the message is cleared.
					if(x >= 0 && x < stringText.length){
						caloriText.setText(stringText[x]);
					}else{
						caloriText.setText("");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else{
			caloriValue.setText("无运动记录");
			caloriText.setText("");
		}
	}
	
	/**返回按钮处理*/
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0,R.anim.close_right_out);
	}
}
