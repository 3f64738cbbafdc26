/*
 * Shows a countdown from 5 over an animated label, then closes itself. A daemon Timer posts
 * message 0 every second to a main-thread handler, which updates the label. When the count reaches
 * zero, message 1 cancels the timer and finishes the activity.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelrira.R;

import java.util.Timer;
import java.util.TimerTask;

public class WalkingTimerActivity extends Activity {
	private TextView tv;
	private Animation anim;
	private LinearInterpolator lir;
	private int count=5;
	private  Timer walkTimer=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walking_timer);
		
		tv = (TextView) findViewById(R.id.animText);
		anim = AnimationUtils.loadAnimation(this, R.anim.walk_anim);
		lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		tv.startAnimation(anim);
		
		walkTimer = new Timer(true);
		TimerTask  timeTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// The first tick comes after one second, then one every second.
		walkTimer.schedule(timeTask, 1000, 1000);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// The count shows 4, 3, 2 and 1, restarting the animation each time; the fifth
				// tick reaches 0 and ends the activity, about five seconds after start.
				count--;
				tv.clearAnimation();
				if(count==0){
					handler.sendEmptyMessage(1);
				}else{
					tv.setText(""+count);
					lir = new LinearInterpolator();
					anim.setInterpolator(lir);
					tv.startAnimation(anim);
					
				}
				break;
			case 1:
				walkTimer.cancel();
				WalkingTimerActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Back is ignored, so the countdown cannot be dismissed early.
	 */
	@Override
	public void onBackPressed() {
	}
}
