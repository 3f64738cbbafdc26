/*
 * Builds the side menu view with the user's name, avatar, a blurred copy of the avatar as
 * background, and a red dot for unread messages. Each onResume, and each time the sliding menu
 * reports its left side shown, initMsg asks the server for messages newer than the last stored
 * time. The success callback keeps the response in msgJson and posts message 1 to the handler. The
 * handler parses it, inserts messages not yet stored into MsgDB, saves the last message's time,
 * and refreshes the red dot. initData must run before initMsg, because it creates hhp and the
 * preferences that initMsg uses.
 */
package com.belvafen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.db.MsgDB;
import com.belvafen.eneity.Msg;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.belvafen.view.CircleImageView;
import com.belvafen.view.SlidingMenu;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("ValidFragment")
public class LeftFragment extends Fragment{
	SlidingMenu mSlidingMenu;
	private Context context;
	private HttpHelper hhp;
	private SharedPreferences mSharedPreferences ;
	private SharedPreferences.Editor editor;
	CircleImageView head_view;
	TextView name_textview;
	SimpleDateFormat format;
	private ImageView reddot;
	private MsgDB msgDB;
	private List<Msg> msgs;
	/**
	 * Raw response passed from the network callback to the handler, which reads it on message 1.
	 */
	private String msgJson;
    private ImageView bgImg;
    private DisplayImageOptions options; 
	/**
	 * Both arguments are used later without null checks: context by MsgDB, the preferences and
	 * HttpHelper, and the menu by initData.
	 */
	public LeftFragment(Context context,SlidingMenu mSlidingMenu) {
		this.context=context;
		this.mSlidingMenu=mSlidingMenu;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.menu,null);
		name_textview=(TextView) view.findViewById(R.id.name_textview);
		head_view=(CircleImageView) view.findViewById(R.id.head_view);
		reddot=(ImageView) view.findViewById(R.id.reddot);
		bgImg=(ImageView) view.findViewById(R.id.bgImg);
		// Created before initData and before onResume, which reads haveNews from it.
		msgDB=new MsgDB(context);
		try {
			initData();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}
	public void initData() throws ParseException{
        options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.build();
		mSharedPreferences= context.getSharedPreferences("pelrira", Context.MODE_PRIVATE);
		editor=mSharedPreferences.edit();
		hhp=new HttpHelper(context);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			
			@Override
			public void onSuccess(String code, String content) {
				// Only tag "7", the tag initMsg passes to getMSG, is handled. The failure and
				// error callbacks do nothing, so the red dot keeps its last state.
				if(code.equals("7")){
					msgJson=content;
					// Parsing and view updates run in the handler's handleMessage on the handler's
					// thread, not inside this callback.
					handler.sendEmptyMessage(1);
				}
			
			}
			
			@Override
			public void onNetFailure(String code, String content) {
				if(code.equals("7")){
				}
			}
			
			@Override
			public void onError(String code, String content) {
				if(code.equals("7")){
				}
			}
		});
		
		// Every time the menu reports the left side shown, the messages are fetched again.
		mSlidingMenu.setOnShowStateChangeListener(new SlidingMenu.onShowStateChangeListener() {
			
			@Override
			public void isLeftShow(String tag) {
			  	initMsg();
			}
		});
	}
	
	private void initMsg(){
		format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time="2016-02-28 00:00:00";
		// The key is "msgtime" plus the user's linkiid, so each user keeps their own last time.
		// The fixed start time is used until one is saved.
		String lasttime =mSharedPreferences.getString("msgtime"+Constant.getUser().getLinkiid(), time+"");  
		// Spaces become "%20" so the time can go into a request URL, for example "A B" becomes
		// "A%20B".
		lasttime=lasttime.replaceAll(" ", "%20");
	    hhp.getMSG("7", Constant.getUser().getLinkiid(),lasttime+"");
	}
	@Override
	public void onResume() {
		super.onResume();
		initMsg();
		String nickname=Constant.getUser().getNickname();
		// A null or whitespace-only nickname falls back to the phone number.
		if(null==nickname||nickname.trim().length()==0){
			name_textview.setText(Constant.getUser().getTel());
		}else{
			
			name_textview.setText(nickname);
		}
		if(null!=Constant.getUser().getLinkiid()){
		
			setIcon();
		}
		// This shows what the database holds now. The handler sets the dot again once the fetch
		// started above returns.
		if(msgDB.haveNews()){
			reddot.setVisibility(View.VISIBLE);
		}else{
			reddot.setVisibility(View.INVISIBLE);
		}
	}
	private void setIcon(){
        // The image URL is ROOTURL plus linkiid plus ".png". On failure both views get default
        // drawables. On success the bitmap goes to the avatar, and a copy blurred by
        // Utils.fastblur with 40 goes to the background.
        ImageLoader.getInstance().loadImage(NetConstant.ROOTURL+Constant.getUser().getLinkiid()+".png", options, new ImageLoadingListener() {
			
			public void onLoadingStarted(String arg0, View arg1) {
				
				
			}
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				head_view.setImageResource(R.drawable.userhead_n);
				bgImg.setImageResource(R.drawable.iconbg);
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
				head_view.setImageBitmap(loadedImage);
			    bgImg.setImageBitmap(Utils.fastblur(context, loadedImage, 40));
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
				
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel. For example,
		// 10dp at density 1.5 gives 15.5, which becomes 15; 3dp at density 1.5 gives 5.0, which
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				msgs=JSONParser.getMSGJson(msgJson);
				if(msgs!=null&&msgs.size()!=0){
					for(int i=0;i<msgs.size();i++){
						// A message whose ID is already in MsgDB is skipped, so fetching the same
						// range twice inserts no duplicates.
						if(!msgDB.selectByID(msgs.get(i).getMessageID())){
							msgDB.insert(Constant.getUser().getLinkiid(),msgs.get(i).getTitle(), msgs.get(i).getTtime(), msgs.get(i).getContext(),msgs.get(i).getImage(),msgs.get(i).getMessageID());
						}
					}
					if(msgs.size()>0){
					  // The ttime of the list's last element becomes the starting time for the
					  // next request.
					  editor.putString("msgtime"+Constant.getUser().getLinkiid(), msgs.get(msgs.size()-1).getTtime());
				      editor.commit();
					}
				}
				// Runs even when parsing returned null or an empty list, so the dot always matches
				// the database after a response.
				if(msgDB.haveNews()){
					reddot.setVisibility(View.VISIBLE);
				}else{
					reddot.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
}
