/*
 * Runs the home tab of a pet app. The top part is a card that follows a Bluetooth LE device
 * through unbound, connecting, failed, pet and no-pet states and shows the pet's reactions as
 * animation, text and sound. The walk screen has a map, a timer, a drawn track and shared lost-pet
 * and cleanup points. Device callbacks and network replies are routed through two main-thread
 * handlers: h for the card and mapHandler for the walk and map. Both handlers read and write
 * shared fields such as connectState, fList and markerList1. Setup order matters: the constructor
 * loads assets and preferences, and onCreateView then binds views, sizes them, wires listeners,
 * loads the pet and starts connecting.
 */
package com.belvafen.test;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapScreenShotListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.belvafen.activity.baike.DensityUtil;
import com.belvafen.activity.first.CommentActivity;
import com.belvafen.activity.first.DiaryActivity;
import com.belvafen.activity.first.LinkiSetActivity;
import com.belvafen.activity.first.PublishFindActivity;
import com.belvafen.activity.first.WalkDetailActivity;
import com.belvafen.activity.first.WalkingTimerActivity;
import com.belvafen.activity.story.PublishStoryActivity;
import com.belvafen.db.CalorieDB;
import com.belvafen.db.DiaryDB;
import com.belvafen.db.DogDB;
import com.belvafen.eneity.FindDogDetail;
import com.belvafen.eneity.Finddog;
import com.belvafen.eneity.Montion;
import com.belvafen.eneity.Pet;
import com.belvafen.eneity.WalKRecordChild;
import com.belvafen.eneity.dog;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.view.CircleImageView;
import com.pelrira.Bluetooth.BluetoothBLEManager;
import com.pelrira.Bluetooth.BluetoothTookit;
import com.pelrira.CalorieActivity;
import com.pelrira.R;
import com.pelrira.StoreActivity;
import com.pelrira.WXTookit;
import com.pelrira.camera.util.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment is built with a Context argument. It also acts as the map's location source,
 * screenshot receiver and info window adapter, so activate, deactivate, onMapScreenShot,
 * getInfoWindow and getInfoContents are called by the map library rather than by this class.
 */
@SuppressLint({"ValidFragment", "NewApi"})
@TargetApi(18)
public class PageFragment1 extends Fragment implements LocationSource,
		OnMapScreenShotListener, InfoWindowAdapter {

	// One preferences file and its editor serve the whole fragment. It holds the stored device
	// address, the location consent, the calorie date and value, the marker hand-off keys and an
	// unfinished walk, and each batch of writes here ends with commit.
	private SharedPreferences mSharedPreferences;
	private Editor editor;
	private Context context;
	private LinearLayout noPetView;
	private FrameLayout view1;
	private ImageView connectedFailImg;
	private MediaPlayer player;
	private ImageView petsayImg;
	private Button cancelConnect;
	private TextView pettext;
	private LinearLayout evnetDialog;
	private ImageView dogsay_history;
	private View rootView = null;
	private ImageView dogPic;
	private GifView petGif;
	// Prefix that initPet joins to the pet's logo path to form the image address it downloads.
	private String root1 = NetConstant.ROOTURL;

	// Parsed from the bundled pet list XML only when Constant holds none; otherwise the cached
	// list is reused.
	private List<Pet> petList = null;
	private LinearLayout topView;
	private FrameLayout bottomView;
	private int screenWidth = 0;
	// Last motion taken from a device action; the play button replays it when automatic sound is
	// off.
	private Montion currentMontion = null;
	private Button reConnect;
	private LinearLayout connectingViews;
	private LinearLayout noConnectViews;
	private TextView disconnectedViews;

	private TextView dogName;
	private CircleImageView logoBtn;
	private GifView kikiGifView;
	private DogDB mDogDB;

	private LinearLayout dogCardViews;
	private LinearLayout nopetViews;

	// Holds the last card state applied by handler h, from 21 to 25. Device callbacks read it to
	// tell a failed connect (23 becomes 24) from a lost link on a shown card (22 or 25 gain
	// overlay 26). Message 26 does not change it, so a later drop is routed the same way again.
	private int connectState = 21;

	// Main-thread handler used only to run the two polling runnables below; it is separate from h
	// and mapHandler.
	private Handler handler = new Handler();
	// Polls every 2 seconds while the device reports a connection. It asks for the latest action
	// only on the pet card (state 22) and when ActionData's update type is 0. Once mConnected is
	// false it stops rescheduling itself, so onBLEServicesDiscovered posts it again after each new
	// connection.
	private Runnable task = new Runnable() {
		public void run() {
			if (mBluetoothManager.mConnected) {
				handler.postDelayed(this, 2000);
				if (connectState == 22) {
					if (ActionData.getmUpdateType() == 0) {
						mBluetoothManager.readAction();
					}
				}
			}
		}
	};

	// Repeats the battery read every 2 seconds until onBerry has stored a nonempty value or the
	// link drops; once a value is known the loop ends.
	private Runnable bettaryTask = new Runnable() {
		public void run() {
			if (mBluetoothManager.mConnected) {
				if ((ActionData.getBLEBATTERY() == null)
						|| (ActionData.getBLEBATTERY().length() == 0)) {
					handler.postDelayed(this, 2000);
					mBluetoothManager.readBerry();
				}
			}
		}
	};

	// Bluetooth-off prompt, created on first use by showBluetooth and reused after that.
	AlertDialog mBluetoothDialog = null;
	private BluetoothBLEManager mBluetoothManager;

	// Runs before any view exists, so it only prepares data: the screen width for layout math, the
	// pet list, the two preference flags, the calorie bookkeeping and the two motion tables that
	// device actions are looked up in.
	@SuppressLint("ValidFragment")
	public PageFragment1(final Context context) {
		this.context = context;
		final AssetManager am = context.getAssets();
		mBluetoothManager = BluetoothBLEManager.getInstance(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		Constant.setScreenWidth(screenWidth);

		// If the asset cannot be read or parsed, petList stays null and Constant is left unset, so
		// the next instance tries the asset again.
		try {
			if (Constant.getPetList() == null) {
				InputStream is = am.open("petlist.xml");
				petList = XMLParser.readPetXML(is);
				Constant.setPetList(petList);
			} else {
				petList = Constant.getPetList();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		mSharedPreferences = context.getSharedPreferences("pelrira",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		// heath
		ActionData.setAcceptHeath(mSharedPreferences.getBoolean("heath", true));
		// auto
		ActionData.setAutoSound(mSharedPreferences.getBoolean("auto", true));
		// Runs before today's date is stored below. That way a record left from an earlier day, or
		// from today after 20:00, is written first. refreshCalorieDB then clears the date, and the
		// block below starts a new one for today.
		refreshCalorie();

		if (ActionData.isAcceptHeath()) {
			String date = mSharedPreferences.getString("calorie", null);
			if (date == null || date.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
				String currentDate = df.format(new Date()).toString().trim();
				editor.putString("calorie", currentDate);
				editor.commit();
			}
		}
		// init sound text
		new Thread() {
			public void run() {
				try {
					// Each thread resets its own loaded flag before reading. onBLEDataAvailable
					// ignores device actions while either motionTextLoaded or motionIndexLoaded is
					// false, so actions that arrive during loading are dropped.
					XMLParser.motionTextLoaded = false;
					XMLParser.readMotionindex(am.open("motiontext.txt"), 1, context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();

		new Thread() {
			public void run() {
				try {
					// The index file is loaded with mode 2 in parallel with the text loader, so
					// the two threads may finish in either order.
					XMLParser.motionIndexLoaded = false;
					XMLParser.readMotionindex(am.open("motionindex.txt"), 2, context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 跟着activity的生命周期
	 */
	@Override
	public void onResume() {
		super.onResume();
		// With no walk running, the walk panels go back to their idle layout and the map is
		// hidden, so the start button shows again after a stop or an abandoned start.
		if (!Constant.isWalking()) {
			walkPauseLinearLayout.setVisibility(View.VISIBLE);
			walkStopLinearLayout.setVisibility(View.GONE);
			walkContinueLinearLayout.setVisibility(View.GONE);

			mapLinearLayout.setVisibility(View.GONE);
			noWalkLayout.setVisibility(View.VISIBLE);
		}

		// Re-reads the pet from the database so edits made in other screens appear on the card.
		initPetdata();

		// The play button matters only on the pet card; it is hidden when sounds play by
		// themselves.
		if (connectState == 22) {
			if (ActionData.isAutoSound()) {
				petsayImg.setVisibility(View.GONE);
			} else {
				petsayImg.setVisibility(View.VISIBLE);
			}
		}

		// A pet added elsewhere while the no-pet card was showing now has a nickname, so the card
		// moves to the pet state.
		if (connectState == 25) {
			if (Constant.getDogs() != null) {
				if (Constant.getDogs().getNickname() != null
						&& Constant.getDogs().getNickname().length() != 0) {
					h.sendEmptyMessage(22);

				}
			}
		}

		// A connect state of 4 is consumed once here and reset to 0; if the device is not
		// connected, the card drops back to the unbound state.
		if (ActionData.getmConnectState() == 4) {
			ActionData.setmConnectState(0);
			if (!mBluetoothManager.mConnected) {

				h.sendEmptyMessage(21);
			}

		}

		// Applies or discards the map point that render handed to the publish screen through the
		// currentMarker and pointID preferences.
		isPublishNew();
	}

	// Asks the user to turn Bluetooth on. The back key cannot dismiss this prompt, so one of its
	// two buttons has to close it. The content view is set after show and replaces the dialog's
	// default layout.
	private void showBluetooth() {
		if (mBluetoothDialog == null) {
			mBluetoothDialog = new AlertDialog.Builder(context).create();
		}
		mBluetoothDialog.setCancelable(false);
		mBluetoothDialog.show();
		Window window = mBluetoothDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_first_blueteech);
		window.setGravity(Gravity.CENTER);

		TextView dialog_setting = (TextView) window
				.findViewById(R.id.dialog_setting);
		TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);

		dialog_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBluetoothDialog.dismiss();
				// Opens the system Bluetooth settings screen.
				Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				PageFragment1.this.startActivity(intent);
			}
		});

		dialog_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBluetoothDialog.dismiss();
			}
		});
	}

	// Second half of first-time setup, run once from onCreateView after initPetdata has put the
	// stored pet into Constant. It clears the marker hand-off, picks the first card state,
	// registers the network reply router, requests the pet profile and uploads a walk saved by an
	// earlier run.
	private void initdata1() {
		// Clearing the hand-off keys keeps isPublishNew from acting on a marker index from an
		// earlier session, whose markers no longer exist.
		editor.putInt("currentMarker", -1);
		editor.putString("pointID", "");
		editor.commit();

		kikiGifView.setStream(getIsFromAssetsFile("kiki.gif"));
		diaryDB = new DiaryDB(context);

		if (mBluetoothManager == null) {
			mBluetoothManager = BluetoothBLEManager.getInstance(context);
		}

		// Already connected: go straight to the pet card (22) or the no-pet card (25), depending
		// on whether the stored pet has a nickname.
		if (mBluetoothManager.mConnected) {
			if (Constant.getDogs() != null) {
				if (Constant.getDogs().getNickname() != null
						&& Constant.getDogs().getNickname().length() != 0) {
					h.sendEmptyMessage(22);
				} else {
					h.sendEmptyMessage(25);
				}
			} else {
				h.sendEmptyMessage(25);
			}
		} else {
			// Not connected: a stored address of exactly 17 characters, the length of a
			// colon-separated Bluetooth address, means a device was bound before, so reconnecting
			// starts at once. Anything else shows the unbound card.
			String mac = mSharedPreferences.getString("mac", null);

			if (mac != null && mac.length() == 17) {
				// connecting
				h.sendEmptyMessage(23);
				// Set here directly as well, because the message is handled later and a quick
				// failure callback reads connectState to choose the failed card.
				connectState = 23;
				autoConnect("1");
			} else {
				// to be bonded linki
				h.sendEmptyMessage(21);
			}
		}

		// Replies are matched by the tag each request was sent with. 111 is the walk upload, 201
		// nearby points, 202 point details, 211 and 212 state changes, 213 a posted cleanup point,
		// 214 a cleared point and 61 the pet profile. Map changes are passed on to mapHandler.
		hhp = new HttpHelper(context);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			@Override
			public void onSuccess(String code, String json) {
				// When the upload reply arrives, the saved walk is wiped so the next start does
				// not send it again.
				if ("111".equals(code)) {
					clearWalkingDogSp();
				}

				if ("201".equals(code)) {

					// Each parsed point gets its own handler message carrying it, so it joins
					// fList on the main thread as its marker is made, after any local points.
					List<Finddog> points = JSONParser.getFindDogList(json);

					if (points != null) {
						for (int i = 0; i < points.size(); i++) {
							Message message = Message.obtain();
							message.obj = points.get(i);
							message.what = 201;
							mapHandler.sendMessage(message);
						}
					}
				}

				// Details go on to the dialog only while it is open. ChangeInfoFindDetailDialog
				// checks the ID again, so a late reply for a closed or different point changes
				// nothing.
				if ("202".equals(code)) {

					FindDogDetail mFindDogDetail = JSONParser
							.getFindDogDetail(json);

					if (mFindDogDetail != null) {
						if (isFindDetailDialogShowing) {
							if (findDetailDialog != null) {
								Message m = Message.obtain();
								m.obj = mFindDogDetail;
								m.what = 203;
								mapHandler.sendMessage(m);
							}
						}
					}
				}

				if ("211".equals(code)) {
					// The new state reaches the map only when the reply text contains the success
					// literal; otherwise the marker keeps its old icon.
					if (json != null && json.contains("成功")) {
						mapHandler.sendEmptyMessage(211);
					}
				}

				if ("212".equals(code)) {
					if (json != null && json.contains("成功")) {
						mapHandler.sendEmptyMessage(212);
					}
				}

				if ("213".equals(code)) {

					try {
						// The reply is decoded again by reading its ISO-8859-1 bytes as UTF-8
						// before the success check. A returned ID longer than one character
						// replaces the index-based ID that getFindDog gave the draft, and the
						// draft is marked published.
						json = new String(json.getBytes("8859_1"), "UTF-8");
						if (json.contains("成功")) {
							String FindDogID = JSONParser.getFindDogID(json);
							if (FindDogID != null && FindDogID.length() > 1) {
								updateFindDogID(FindDogID);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if ("214".equals(code)) {
					if (json.contains("成功")) {
						mapHandler.sendEmptyMessage(214);
					}
				}

				if ("61".equals(code)) {
					dog d = JSONParser.getDogInfo(json);
					if (d != null) {
						// The profile is stored under the user's device ID: inserted the first
						// time and updated after that. It is then set in Constant, and message 99
						// redraws the name and photo.
						if (!mDogDB.exists(Constant.getUser().getLinkiid())) {
							mDogDB.insert(Constant.getUser().getLinkiid(),
									d.getNickname(), d.getLogo(), d.getMale(),
									d.getType(), d.getWeight(), d.getShape(),
									d.getOld());
						} else {
							mDogDB.updateInfo(Constant.getUser().getLinkiid(),
									d.getNickname(), d.getLogo(), d.getMale(),
									d.getType(), d.getWeight(), d.getShape(),
									d.getOld());
						}

						Constant.setDogs(d);
						h.sendEmptyMessage(99);

					}
				}
			}

			@Override
			public void onNetFailure(String code, String error) {
			}

			@Override
			public void onError(String code, String error) {
			}
		});

		// Requested on every setup, so the card follows the server copy even when the local
		// database already has a pet.
		hhp.getUserDog("61", Constant.getUser().getLinkiid());

		// saveWalkingDogSp leaves a positive walkTime when the fragment was destroyed mid-walk. It
		// holds seconds as text, for example 125.0 for 125 000 ms. That walk is uploaded here with
		// its stored counts and a default image name, and reply 111 clears it.
		float walkTime = Float.parseFloat(mSharedPreferences.getString(
				"walkTime", "0"));

		if (walkTime > 0) {
			hhp.Outdoors("111", Constant.getUser().getLinkiid(), "",
					mSharedPreferences.getString("walkDtime", "0"),
					mSharedPreferences.getString("walkDistance", "0"),
					mSharedPreferences.getString("walkPee", "0"),
					mSharedPreferences.getString("walkShit", "0"),
					mSharedPreferences.getString("walkMeet", "0"),
					mSharedPreferences.getString("walkDrink", "0"), ""
							+ walkTime, "lostdogdefault.png");
		}

	}

	// Puts the pet returned by the database into Constant, or null when there is none. The card
	// states, sound choice and heath icon all read that value, and message 99 then refreshes the
	// card on the handler.
	private void initPetdata() {
		mDogDB = DogDB.getInstance(context);
		dog dogs = mDogDB.select();
		if (dogs != null) {
			Constant.setDogs(dogs);
		} else {
			Constant.setDogs(null);
		}

		h.sendEmptyMessage(99);
	}

	// Shows the stored pet's nickname and photo. The default button image is set first, so a
	// missing logo or a slow download still shows something. The download then replaces it; it is
	// cached in memory and on disk as RGB_565, two bytes per pixel instead of four.
	private void initPet() {
		if (Constant.getDogs() != null) {
			if (Constant.getDogs().getNickname() != null)
				dogName.setText(Constant.getDogs().getNickname());

			logoBtn.setImageResource(R.drawable.petsay_addpet_btn_selector);

			if (Constant.getDogs().getLogo() != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				ImageLoader.getInstance().loadImage(
						root1 + Constant.getDogs().getLogo(), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								logoBtn.setImageBitmap(loadedImage);
							}
						});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused whenever the view is created again. It
		// is first detached from its old parent, because a view can have only one parent. Setup
		// runs only on the first inflation, so listeners and device callbacks are registered once.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_first, null);
			initViews(rootView);

			lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Order matters here. Views must be bound before initEvent measures and sizes them and
			// before initMapViewEvent attaches listeners, and initPetdata must fill Constant
			// before initdata1 picks the first card from it.
			initMapView(rootView);
			initEvent();

			initMapViewEvent();

			initPetdata();
			initdata1();

		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * tab1初始化UI
	 */
	public void initViews(View v) {
		noPetView = (LinearLayout) v.findViewById(R.id.noPetView);
		connectedFailImg = (ImageView) v.findViewById(R.id.connectedFailImg);
		view1 = (FrameLayout) v.findViewById(R.id.view1);
		petsayImg = (ImageView) v.findViewById(R.id.petsayImg);
		cancelConnect = (Button) v.findViewById(R.id.cancelConnect);
		reConnect = (Button) v.findViewById(R.id.reConnect);
		connectingViews = (LinearLayout) v.findViewById(R.id.connectingViews);
		noConnectViews = (LinearLayout) v.findViewById(R.id.noConnectViews);
		disconnectedViews = (TextView) v.findViewById(R.id.disconnectedViews);
		pettext = (TextView) v.findViewById(R.id.pettext);
		dogsay_history = (ImageView) v.findViewById(R.id.dogsay_history);

		dogPic = (ImageView) v.findViewById(R.id.dogPic);
		petGif = (GifView) v.findViewById(R.id.petGif);

		dogCard = (FrameLayout) v.findViewById(R.id.dogCard);
		dogCardViews = (LinearLayout) v.findViewById(R.id.dogCardViews);
		nopetViews = (LinearLayout) v.findViewById(R.id.nopetViews);

		bondLinki = (Button) v.findViewById(R.id.bondLinki);
		linkiSet = (ImageView) v.findViewById(R.id.linkiSet);
		heathImg = (ImageView) v.findViewById(R.id.heathImg);
		unbondView = (LinearLayout) v.findViewById(R.id.unbondView);
		walkDog = (Button) v.findViewById(R.id.walkDog);
		noWalkLayout = (RelativeLayout) v.findViewById(R.id.noWalkLayout);

		dogName = (TextView) v.findViewById(R.id.dogName);
		logoBtn = (CircleImageView) v.findViewById(R.id.logoBtn);
		kikiGifView = (GifView) v.findViewById(R.id.kikiGifView);
		bottomView = (FrameLayout) v.findViewById(R.id.bottomView);
		topView = (LinearLayout) v.findViewById(R.id.topView);

		// test
		testViews = (TextView) v.findViewById(R.id.testViews);
	}

	// Created in initdata1; every request method below sends through it and depends on that having
	// run.
	private HttpHelper hhp;

	// Binding dialog shared by all four steps of setDialog. Null means none is open; each closing
	// path sets it back to null and clears dilogIsShowing.
	AlertDialog dlg = null;

	// True while the binding dialog is up. Device callbacks check it to route results to the
	// dialog (messages 11 to 15) instead of to the card.
	private boolean dilogIsShowing = false;
	// Step codes passed to setDialog; they match its switch cases 1 to 4.
	private int DIALOG_START = 1;
	private int DIALOG_BONDING = 2;
	private int DIALOG_SUCCEED = 3;
	private int DIALOG_ERROR = 4;

	// Shows or updates the binding dialog for one step. The dialog is created and shown only when
	// dlg is null; later calls reuse it and replace its content view. Because of that, every call
	// finds the child views again and attaches their listeners again. The back key cannot close
	// it, so every step keeps the cancel button as an exit.
	private void setDialog(int code) {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
			dlg.setCancelable(false);
			dlg.show();
		}
		dilogIsShowing = true;

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_bondlinki1);
		ImageView refrashImg = (ImageView) window.findViewById(R.id.refrashImg);
		TextView dialogState = (TextView) window.findViewById(R.id.dialogState);
		TextView dialogInfo = (TextView) window.findViewById(R.id.dialogInfo);

		TextView dialogOK = (TextView) window.findViewById(R.id.dialogOK);
		Button dialog_cancal = (Button) window
				.findViewById(R.id.dialog_cancal);
		Button dialogToShop = (Button) window.findViewById(R.id.dialogToShop);

		switch (code) {
		case 1:
			// Start step: a spinning refresh icon on a linear interpolator, so the rotation runs
			// at an even speed, plus the hint text only.
			refrashImg.clearAnimation();
			refrashImg.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.my_anim);
			LinearInterpolator lir = new LinearInterpolator();
			anim.setInterpolator(lir);
			refrashImg.startAnimation(anim);
			dialogState.setText(("请把智件靠近手机\n并确保蓝牙打开"));
			dialogState.setTextColor(getResources()
					.getColor(R.color.text_green));
			dialogInfo.setVisibility(View.INVISIBLE);
			dialogToShop.setVisibility(View.GONE);
			dialogOK.setVisibility(View.INVISIBLE);

			break;
		case 2:
			// Searching step with the same spinner; unlike step 1 it does not clear the running
			// animation first.
			refrashImg.setVisibility(View.VISIBLE);
			Animation anim3 = AnimationUtils.loadAnimation(context,
					R.anim.my_anim);
			LinearInterpolator lir3 = new LinearInterpolator();
			anim3.setInterpolator(lir3);
			refrashImg.startAnimation(anim3);
			dialogState.setText(("正在搜索附件的智件\n"));
			dialogState.setTextColor(getResources()
					.getColor(R.color.text_green));
			dialogInfo.setVisibility(View.INVISIBLE);
			dialogToShop.setVisibility(View.GONE);
			dialogOK.setVisibility(View.INVISIBLE);

			break;
		case 3:
			// Success step: apart from cancel, the only way out is OK, which closes the dialog and
			// connects to the newly bound device in mode 2.
			refrashImg.clearAnimation();
			refrashImg.setVisibility(View.VISIBLE);
			refrashImg.setImageResource(R.drawable.hardwareconnection_success_pic);
			dialogState.setText(("绑定成功\n"));
			dialogState.setTextColor(getResources()
					.getColor(R.color.text_green));
			dialogInfo.setVisibility(View.INVISIBLE);
			dialogToShop.setVisibility(View.GONE);
			dialogOK.setVisibility(View.VISIBLE);
			dialogOK.setText("OK");
			dialogOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					dlg = null;
					dilogIsShowing = false;
					h.sendEmptyMessage(23);
					autoConnect("2");
				}
			});

			break;
		case 4:
			// Failure step: red text with advice and a button that opens the in-app store page.
			refrashImg.clearAnimation();
			refrashImg.setVisibility(View.VISIBLE);
			refrashImg.setImageResource(R.drawable.hardwareconnection_fail_pic);
			dialogState.setText(("绑定失败\n"));
			dialogState.setTextColor(getResources().getColor(R.color.text_red));
			dialogInfo.setVisibility(View.VISIBLE);
			dialogInfo.setText("请检查蓝牙是否打开后再尝试\n如果您还没有联奇智件请点击下面按钮购买");
			dialogToShop.setVisibility(View.VISIBLE);
			dialogOK.setVisibility(View.INVISIBLE);

			dialogToShop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					dlg = null;
					dilogIsShowing = false;
					Intent intent = new Intent();
					intent.setClass(context, StoreActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("storeurl", "http://www.taobao.com/");
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			break;
		default:
			break;
		}

		// Cancel, in any step, stops scanning. When an address is stored it reconnects to that
		// device, so an abandoned rebind does not leave the old device unconnected.
		dialog_cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg.dismiss();
				dlg = null;
				dilogIsShowing = false;

				mBluetoothManager.stopLeScan();

				String mac = mSharedPreferences.getString("mac", null);

				if (mac != null && mac.length() == 17) {
					h.sendEmptyMessage(23);
					autoConnect("2");
				}
			}
		});
	}

	// Card state machine on the main thread. Messages 11 to 15 update the binding dialog or route
	// a new connection, 20 to 26 swap the visible card views, and 99 redraws the pet. Cases 21 to
	// 25 hide every card view before showing their own, so the result does not depend on the state
	// before.
	@SuppressLint("HandlerLeak")
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Binding dialog steps are ignored once the dialog has been closed.
			case 11:
				if (dilogIsShowing) {
					setDialog(DIALOG_START);
				}
				break;
			case 12:
				if (dilogIsShowing) {
					setDialog(DIALOG_BONDING);
				}
				break;
			// Sent when the device connects: the card becomes the pet card if the stored pet has a
			// nickname, otherwise the no-pet card.
			case 13:
				if (Constant.getDogs() != null) {
					if (Constant.getDogs().getNickname() != null
							&& Constant.getDogs().getNickname().length() != 0) {
						h.sendEmptyMessage(22);
					} else {
						h.sendEmptyMessage(25);
					}
				} else {
					h.sendEmptyMessage(25);
				}
				break;
			case 14:
				if (dilogIsShowing) {
					setDialog(DIALOG_ERROR);
				}
				break;
			case 15:
				if (dilogIsShowing) {
					setDialog(DIALOG_SUCCEED);
				}
				break;
			case 20:
				// Hides every card panel and shows both corner icons without changing
				// connectState.
				testViews.setVisibility(View.GONE);
				unbondView.setVisibility(View.GONE);

				disconnectedViews.setVisibility(View.GONE);
				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);
				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);
				heathImg.setVisibility(View.VISIBLE);

				break;

			// Unbound card. The corner icons are made visible along with the rest and then
			// invisible, so in the end only the bind panel shows.
			case 21:
				// not bonded linki
				testViews.setVisibility(View.GONE);
				walkDog.setVisibility(View.GONE);

				unbondView.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.GONE);
				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);
				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);
				heathImg.setVisibility(View.VISIBLE);

				connectState = 21;

				unbondView.setVisibility(View.VISIBLE);
				linkiSet.setVisibility(View.INVISIBLE);
				heathImg.setVisibility(View.INVISIBLE);
				break;

			case 22:
				// have pet info
				testViews.setVisibility(View.VISIBLE);
				walkDog.setVisibility(View.VISIBLE);
				unbondView.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.GONE);

				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);

				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);

				heathImg.setVisibility(View.VISIBLE);

				if (ActionData.isAutoSound()) {
					petsayImg.setVisibility(View.GONE);
				} else {
					petsayImg.setVisibility(View.VISIBLE);
				}

				connectState = 22;

				dogCardViews.setVisibility(View.VISIBLE);

				if (!mBluetoothManager.mConnected) {
					h.sendEmptyMessage(26);
				}

				break;

			case 23:
				// connecting
				testViews.setVisibility(View.GONE);
				walkDog.setVisibility(View.GONE);
				unbondView.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.GONE);

				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);

				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);

				if (Constant.getDogs() == null) {
					heathImg.setVisibility(View.INVISIBLE);
				} else {
					heathImg.setVisibility(View.VISIBLE);
				}

				connectState = 23;

				connectingViews.setVisibility(View.VISIBLE);
				break;

			case 24:
				// connection failed
				testViews.setVisibility(View.GONE);
				walkDog.setVisibility(View.GONE);
				unbondView.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.GONE);

				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);

				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);

				if (Constant.getDogs() == null) {
					heathImg.setVisibility(View.INVISIBLE);
				} else {
					heathImg.setVisibility(View.VISIBLE);
				}

				connectState = 24;

				noConnectViews.setVisibility(View.VISIBLE);
				break;

			case 25:
				// no pet info
				testViews.setVisibility(View.GONE);
				walkDog.setVisibility(View.GONE);
				unbondView.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.GONE);

				dogCardViews.setVisibility(View.GONE);
				connectingViews.setVisibility(View.GONE);

				noConnectViews.setVisibility(View.GONE);
				nopetViews.setVisibility(View.GONE);

				linkiSet.setVisibility(View.VISIBLE);

				heathImg.setVisibility(View.INVISIBLE);

				connectState = 25;

				nopetViews.setVisibility(View.VISIBLE);

				if (!mBluetoothManager.mConnected) {
					h.sendEmptyMessage(26);
				}

				break;

			case 26:
				// disconnected
				walkDog.setVisibility(View.GONE);
				disconnectedViews.setVisibility(View.VISIBLE);
				break;

			case 99:
				initPet();
				break;
			default:
				break;
			}
		}
	};

	// Sizes the card views from measured heights and the screen width, then wires the card buttons
	// and registers the device listeners. It runs before layout, so heights come from measuring
	// with UNSPECIFIED specs, which give each view's natural size rather than its final one.
	public void initEvent() {
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topView.measure(w1, h1);
		int w12 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h12 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		walkDog.measure(w12, h12);
		int h2 = topView.getMeasuredHeight();
		int h22 = walkDog.getMeasuredHeight();
		bottomView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 遛狗按钮横向居中, 压在顶部区域的下边缘上
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin is set after setLayoutParams, on the params object the button now holds.
		// For example, a 400 px top view and a 120 px button give a margin of 340, so 60 px of the
		// button hang below the edge.
		walkDog.setLayoutParams(lp);
		((RelativeLayout.LayoutParams) walkDog.getLayoutParams()).topMargin = h2
				- h22 / 2;

		// The base height is 110 percent of the bottom area's natural height, less 40 dp when a
		// navigation bar takes screen space. For example, 500 px gives 550, and with a bar at 3x
		// density 550 minus 120 gives 430.
		int h4 = bottomView.getMeasuredHeight() * 55 / 50;
		if (checkDeviceHasNavigationBar(context)) {
			h4 -= DensityUtil.dip2px(context, 40);
		}

		// Pet card: 90 percent of the base height and 13/20 of the screen width. With a base of
		// 550 and a 1080 px screen that is 495 by 702.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.height = h4 * 9 / 10;
		params1.width = Constant.getScreenWidth() * 13 / 20;
		dogCard.setLayoutParams(params1);

		// Play button: top margin 153/240 of the base height, height 9/40 of it, width 3/20 of the
		// screen. With 550 and 1080 that gives a margin of 350, height 123 and width 162, with
		// integer division truncating each value.
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, h4 * 153 / 240, 0, 0);
		params2.height = h4 * 9 / 40;
		params2.width = Constant.getScreenWidth() * 3 / 20;
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		petsayImg.setLayoutParams(params2);

		// Failure picture: 4/5 of the base height and 84/125 of the width, 440 by 725 for the same
		// inputs.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.height = h4 * 4 / 5;
		params3.width = Constant.getScreenWidth() * 84 / 125;
		connectedFailImg.setLayoutParams(params3);

		// The no-pet card gets the same size as the pet card, so switching between them does not
		// shift the layout.
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params4.height = h4 * 9 / 10;
		params4.width = Constant.getScreenWidth() * 13 / 20;
		noPetView.setLayoutParams(params4);

		// Starts the pet animation from a default motion gif; setPetSay1 replaces the stream when
		// the device sends an action.
		petGif.setStream(getIsFromAssetsFile("motion/D000-Y000-S000-G000-W000-T000-P000-O000-K0001-A0001-E0001.gif"));

		// Manual replay only. With automatic sound on, sounds start from the device callback and
		// this button is hidden.
		petsayImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ActionData.isAutoSound() && currentMontion != null) {
					petSaying(currentMontion);
				}
			}
		});

		dogsay_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DiaryActivity.class);
				i.putExtra("position", "1");
				context.startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Binding needs Bluetooth on; otherwise the settings prompt appears instead. A tap while
		// the binding dialog is up does nothing.
		bondLinki.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!dilogIsShowing) {
					if (!isBluetoothOpen()) {
						showBluetooth();
					} else {
						setDialog(DIALOG_START);
						mBluetoothManager.bindLeService("1", 8000);
					}
				}
			}
		});

		// Only a yes to location is remembered. A saved yes skips the prompt and starts a map walk
		// through message 3. A no is never saved, so the prompt appears again next time.
		walkDog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSharedPreferences != null) {
					isUserPosition = mSharedPreferences.getBoolean(
							"isuserposition", false);
				}

				if (isUserPosition) {
					isUserLoaction = 1;
					mapHandler.sendEmptyMessage(3);
				} else {
					startSelectorDialog();
				}
			}
		});

		// Leaves the connecting or failed card. With a stored address it returns to the pet or
		// no-pet card, otherwise to the unbound card. This handler makes no call to the Bluetooth
		// manager.
		cancelConnect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mac = mSharedPreferences.getString("mac", null);

				if (mac != null && mac.length() == 17) {
					if (Constant.getDogs() != null
							&& Constant.getDogs().getNickname() != null
							&& Constant.getDogs().getNickname().length() != 0) {
						h.sendEmptyMessage(22);
					} else {
						h.sendEmptyMessage(25);
					}
				} else {
					h.sendEmptyMessage(21);
				}
			}
		});

		// Tapping the disconnected banner retries in mode 1 when a stored address has at least 5
		// characters.
		disconnectedViews.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String macTemp = mSharedPreferences.getString("mac", null);

				if (macTemp != null && macTemp.length() >= 5) {
					h.sendEmptyMessage(23);
					connectState = 23;
					autoConnect("1");
				}
			}
		});

		// Retry from the failed card; unlike the banner, it does not check for a stored address.
		reConnect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(23);
				connectState = 23;
				autoConnect("1");
			}
		});

		mBluetoothManager
				.setOnBLEInfoListener(new BluetoothBLEManager.onBLEInfoListener() {

					// Only positive readings are kept, so bettaryTask keeps polling after a zero
					// or unreadable reply.
					@Override
					public void onBerry(String data, String info) {
						if (data != null && !data.equals("")) {
							int bettary = BluetoothTookit.getBattery(data);
							if (bettary > 0) {
								ActionData.setBLEBATTERY(bettary + "");
							}
						}
					}
				});

		mBluetoothManager
				.setOnBLEStateListener(new BluetoothBLEManager.onBLEStateListener() {

					// Runs once the device's services are known. It starts the action poll, resets
					// the device's elapsed-time counter that gates some actions, and reads the
					// battery at once and again after 2 seconds through bettaryTask.
					@Override
					public void onBLEServicesDiscovered(String data, String info) {
						handler.post(task);
						if (mBluetoothManager.mConnected) {
							mBluetoothManager.setmCurrentTime(0);
							mBluetoothManager.setTimer();
							mBluetoothManager.readBerry();
							handler.postDelayed(bettaryTask, 2000);
						}
					}

					// With the binding dialog open, a drop counts as a failed bind. Otherwise a
					// disabled adapter shows a toast and unbinds the service, and the card reacts
					// by state: 22 or 25 gain the disconnected banner, 23 becomes the failed card,
					// and 21 or 24 stay as they are.
					@Override
					public void onBLEDisconnected(String data, String info) {
						if (dilogIsShowing) {
							h.sendEmptyMessage(14);
						} else {
							BluetoothManager bluetoothManager = (BluetoothManager) context
									.getSystemService(Context.BLUETOOTH_SERVICE);
							if (!bluetoothManager.getAdapter().isEnabled()) {
								Toast.makeText(context, "蓝牙未开启",
										Toast.LENGTH_SHORT).show();
								mBluetoothManager.unbindLeService();
							}

							if (connectState == 25 || connectState == 22) {
								h.sendEmptyMessage(26);
							} else if (connectState == 23) {
								h.sendEmptyMessage(24);
							}
						}
					}

					@Override
					public void onBLEDataAvailable(String action, String info) {
						// Every action is written to the test text first. It is acted on only when
						// all of these hold: it is nonempty and not 0, both motion tables are
						// loaded, no sound is playing, a pet is known (state not 25), and no walk
						// is paused. The comment below adds the time gate. In manual mode the
						// action is shown but not played, and the counter and saying flag are
						// reset so the next action is not blocked.
						setTestInfo(action);

						// 动作 1、3、4、6 仅在计时超过 30 秒后处理
						if (action != null && !action.equals("")
								&& XMLParser.motionTextLoaded && XMLParser.motionIndexLoaded
								&& !action.equals("0")
								&& !ActionData.isPetIsSaying()
								&& connectState != 25
								&& (!Constant.isWalking() || !isWalkingPause)
								&& (!"1".equals(action) && !"3".equals(action)
										&& !"4".equals(action)
										&& !"6".equals(action)
										|| mBluetoothManager.getmCurrentTime() > 30000)) {
							// getActions looks the action up in the loaded tables; null means
							// there is no entry and the action is ignored.
							Montion montion = XMLParser.getActions(context,
									action);
							if (montion != null) {
								currentMontion = montion;
								setPetSay1(montion);
								if (ActionData.isAutoSound()) {
									petSaying(montion);
								} else {
									mBluetoothManager.setmCurrentTime(0);
									ActionData.setPetIsSaying(false);
								}
							}
						}
					}

					@Override
					public void onBLEConnected(String data, String info) {
						// A connection sets the shared retry count to its maximum. When heath
						// tracking is on, it also marks today as active, so refreshCalorieDB later
						// draws from the higher range, 1100 to 1750 instead of 500 to 1050.
						Constant.setBLEConnectCount(Constant.MAXCOUNT);
						if (ActionData.isAcceptHeath()) {
							editor.putString("calorievalue", "1");
							editor.commit();
						}
						h.sendEmptyMessage(13);
					}

					@Override
					public void onBLEConnecting(String data, String info) {
						h.sendEmptyMessage(12);
					}

					@Override
					public void onBLEConnectedFail(String data, String info) {
						// An error text longer than one character is shown to the user. Routing
						// then follows the drop case, except that losing a shown card also sets
						// ActionData's max connect count to 0.
						if (info != null && info.length() > 1) {
							Toast.makeText(context, info, Toast.LENGTH_SHORT)
									.show();
						}

						if (dilogIsShowing) {
							h.sendEmptyMessage(14);
						} else if (connectState == 23) {
							h.sendEmptyMessage(24);
						} else if (connectState == 25 || connectState == 22) {
							ActionData.setMaxConnectCount(0);
							h.sendEmptyMessage(26);
						}
					}

					@Override
					public void onBLEUnBond(String data, String info) {
						// Losing the binding returns the card to the unbound state.
						h.sendEmptyMessage(21);
					}

					@Override
					public void onBLEBond(String data, String info) {
						// Shows the success step, but only while the binding dialog is still open
						// (case 15 checks dilogIsShowing).
						h.sendEmptyMessage(15);
					}
				});

		linkiSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LinkiSetActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		heathImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the calorie screen; the sliding menu's left view is shown first when
				// leftIsNotShowing returns false.
				if (!Constant.getmSlidingMenu().leftIsNotShowing()) {
					Constant.getmSlidingMenu().showLeftView();
				}
				startActivity(new Intent(context, CalorieActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	// Starts a connection in the given mode only when not already connected, so taps during a live
	// link do nothing; the 8000 is passed to the manager unchanged.
	private void autoConnect(String type) {
		if (mBluetoothManager != null) {
			if (!mBluetoothManager.mConnected) {
				mBluetoothManager.bindLeService(type, 8000);
			}
		}
	}

	// Finishes a hand-off with the publish screen. render stores the marker index in currentMarker
	// before opening it. If a valid index comes back with a pointID longer than 3 characters,
	// updateFindDogID marks the entry at mCurrentShowMarker as published under that ID and all
	// other drafts are removed. A stored -2 discards all drafts. Both keys are reset afterwards,
	// so each result is applied only once.
	private void isPublishNew() {

		int position = mSharedPreferences.getInt("currentMarker", -1);
		String ID = mSharedPreferences.getString("pointID", "");
		if ((position >= 0 && position < markerList1.size())
				&& (ID != null && ID.length() > 3)) {
			updateFindDogID(ID);
			clearUnPublishMarker();
		}

		if (position == -2) {
			clearUnPublishMarker();
		}

		editor.putInt("currentMarker", -1);
		editor.putString("pointID", "");
		editor.commit();
	}

	// Returns false on devices without Bluetooth LE, when there is no adapter, or when the adapter
	// is off; along the way it stores the adapter in mBluetoothAdapter.
	private boolean isBluetoothOpen() {
		boolean enabled = false;
		BluetoothManager bluetoothManager;
		final PackageManager pk = context.getPackageManager();
		// 如果不支持BLE返回false
		if (!pk.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return enabled;
		}

		// 如果支持BLE
		// 获取蓝牙管理器并初始化蓝牙适配器(>=18)
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (null != mBluetoothAdapter) {
			enabled = mBluetoothAdapter.isEnabled();
		}

		return enabled;
	}

	private BluetoothAdapter mBluetoothAdapter;

	// In manual mode, a second tap while sound plays stops it and restores the play icon. The
	// sound file is the action with "L" replaced by "S", and "G000" replaced by G2 for "女" or G1
	// otherwise. The completion listener clears the saying flag and restarts the device timer. A
	// sound that will not open plays nothing, and each new player releases the one before.
	private void petSaying(Montion m) {
		// The empty branch means automatic mode skips the play/stop toggle and goes straight to
		// playback.
		if (ActionData.isAutoSound()) {

		} else {
			if (player != null && ActionData.isPetIsSaying()) {
				player.stop();
				ActionData.setPetIsSaying(false);
				petsayImg
						.setImageResource(R.drawable.petsay_moodcard_play_btn_selector);
				return;
			}
			petsayImg.setImageResource(R.drawable.peysay_mooddiy_btn_plus);
		}

		// The flag is raised before the file is opened, so onBLEDataAvailable holds back new
		// actions while playback starts. It is lowered again if opening fails or when playback
		// completes.
		ActionData.setPetIsSaying(true);

		String soundName = m.getAction();
		if (soundName != null && !soundName.equals("")) {
			soundName = soundName.replace("L", "S");

			if ("女".equals(Constant.getDogs().getMale())) {
				soundName = soundName.replace("G000", "G2");
			} else {
				soundName = soundName.replace("G000", "G1");
			}

			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			final AssetManager am = context.getAssets();

			// Recorded so the play button replays this motion.
			currentMontion = m;

			try {
				// Sounds are read from the sound folder of the assets through a file descriptor
				// plus an offset and length, because an asset is a slice of the package file
				// rather than a file of its own.
				AssetFileDescriptor afd = am.openFd("sound/" + soundName + ".mp3");
				FileDescriptor fd = afd.getFileDescriptor();

				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
				// prepare is synchronous, so calling start right after it is valid.
				player.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				ActionData.setPetIsSaying(false);
				return;
			}

			player.start();

			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					ActionData.setPetIsSaying(false);
					if (!ActionData.isAutoSound()) {
						petsayImg
								.setImageResource(R.drawable.petsay_moodcard_play_btn_selector);
					}
					mBluetoothManager.setmCurrentTime(0);
				}
			});
		}
	}

	// Shows a motion on the card and logs it. The text goes to the card and, during a walk, to the
	// map caption. Each shown motion is also inserted into the diary with type 1, a MM.dd.yyyy
	// HH:mm:ss stamp and the user's device ID.
	private void setPetSay1(Montion m) {
		String[] temps = m.getAction().split("L");

		pettext.setText(m.getText());

		if (Constant.isWalking()) {
			mapDogSaying.setText(m.getText());
		}

		// The animation file is the part of the action before the first L plus E0001.gif, so A1LB2
		// plays motion/A1E0001.gif. split drops trailing empty strings, so an action made only of
		// L characters gives no parts and keeps the current animation.
		if (temps.length > 0) {
			dogPic.setVisibility(View.GONE);
			petGif.setVisibility(View.VISIBLE);
			petGif.setStream(getIsFromAssetsFile("motion/" + temps[0] + "E0001.gif"));
		}

		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM.dd.yyyy HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		diaryDB.insert(m.getAction(), "1", m.getText(), str,
				Constant.getUser().getLinkiid());
	}

	// Test line showing the device's elapsed-time counter and the raw action, for example
	// 31500,[3].
	private void setTestInfo(String data) {
		testViews.setText(mBluetoothManager.getmCurrentTime() + ",["
				+ data + "]");
	}

	// Returns an open stream for the asset, or null when it cannot be opened; callers pass it
	// straight to a GifView.
	private InputStream getIsFromAssetsFile(String fileName) {
		InputStream is = null;
		AssetManager am = context.getResources().getAssets();
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 日期已过或当天20点以后, 把记录的卡路里写入数据库
	 */
	@SuppressWarnings("deprecation")
	public void refreshCalorie() {
		// The stored date is yyyy-MM-dd text, so a plain string comparison with today's formatted
		// date chooses the case. With no stored date, nothing is written.
		String date = mSharedPreferences.getString("calorie", null);
		if (date != null && !date.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = df.format(new Date()).toString().trim();
			if (date.equals(currentDate)) {
				Date d = new Date();
				if (d.getHours() >= 20) {
					refreshCalorieDB(date);
				}
			} else {
				refreshCalorieDB(date);
			}
		}
	}

	// Writes one estimated calorie value per date and user, then resets the day. The value is a
	// random multiple of 50. On an active day Math.random()*14 truncates to 0 through 13, giving
	// 1100 to 1750 (x of 3 gives 1250); otherwise 0 through 11 gives 500 to 1050. An existing row
	// for the date is left as it is, and the preferences are cleared either way.
	private void refreshCalorieDB(String date) {
		CalorieDB calorieDB = new CalorieDB(context);
		String value = mSharedPreferences.getString("calorievalue", "0");
		int values;
		if ("1".equals(value)) {
			int x = (int) (Math.random() * 14);
			values = x * 50 + 1100;
		} else {
			int x = (int) (Math.random() * 12);
			values = x * 50 + 500;
		}

		if (!calorieDB.selectByDates(date, Constant.getUser().getLinkiid())) {
			calorieDB.insert(values + "", date, Constant.getUser()
					.getLinkiid());
		}

		editor.putString("calorievalue", "0");
		editor.putString("calorie", null);
		editor.commit();

		if (calorieDB != null) {
			calorieDB.close();
		}
	}

	private TextView testViews;
	// Created in initdata1; setPetSay1 writes each shown motion to it.
	private DiaryDB diaryDB;
	// map---------------------------------------------------------------------
	// 对应于地图得button
	private Button walkDog;
	private RelativeLayout noWalkLayout;

	// Walk screen container, shown in place of noWalkLayout while a walk runs.
	private LinearLayout mapLinearLayout;
	private FrameLayout dogCard;

	private LinearLayout mapFindMenuLinear;
	private FrameLayout mapFrameLayout;
	private LinearLayout walkInfo;

	private LinearLayout walkPauseLinearLayout;
	private LinearLayout walkContinueLinearLayout;

	private LinearLayout walkStopLinearLayout;

	private RelativeLayout mapSayLayout; // 背景
	private LinearLayout mapBtn; // 底部

	private ImageView linkiSet;
	private ImageView heathImg;

	private LinearLayout unbondView;
	private LinearLayout textLinearLayout;

	private Button bondLinki;

	private ImageView mapEventBtn;
	private ImageView mapScaleBtn;
	private ImageView mapLocBtn;
	private ImageView walkPauseBtn;
	private ImageView walkContinueBtn;
	private ImageView walkStopBtn;

	private TextView walkDistance;
	private TextView walkDurtion;

	private ImageView peeBtn;
	private ImageView waterBtn;
	private ImageView shitBtn;
	private ImageView meetBtn;

	private TextView peeText;
	private TextView waterText;
	private TextView shitText;
	private TextView meetText;

	private TextView mapDogSaying;
	private MapView mMapView = null;
	private AMap aMap = null;

	private ImageView mapFindBtn;
	private TextView mapDogLose;
	private TextView mapDogFind;
	private TextView mapClearShit;
	private TextView mapMoveText;
	private ImageView mapPublishPOI;

	// Counts and results for the current walk, rebuilt by initWalkData at each start. The counts
	// are decimal strings, parsed and written back on every increment.
	private WalKRecordChild walkRecordChild = null;
	// 页面的全局变量
	// 当前的位置方式
	private int isUserLoaction = 0; // 0原始状态 1用户允许获取位置 2用户不愿意获取定位
	private boolean isEventShow = false;
	private boolean isBigMapShow = false;
	private boolean isWalkingPause = false;
	private boolean isFindMenuShow = false;
	private boolean isFindInfoShow = false;
	// Each of these prompts is shown at most once. The GPS prompt is once per fragment instance,
	// the indoor prompt once per walk, because message 5 resets only isIndoorDialogShowed.
	private boolean isGPSDialogShowed = false;
	private boolean isIndoorDialogShowed = false;

	// 走路必须参数
	private float walkDistancem = 0.0f;
	// Elapsed walk time in milliseconds, advanced by 100 per timer tick and frozen while paused.
	private int walkingTime = 0;
	// Daemon timer started by message 4 and cancelled by message 5.
	private Timer walkTimer = null;
	private LatLng mLatLng = null; // 当前位置
	private LatLng pauseLatLng = null; // 中断后另一端点
	private int currentWalkingTime = 0; // 上次走路增长时间
	private boolean isUserPosition = false;
	private LatLng pLatLng = null; // 每一次移动的终点

	// Kept in the same order as fList: marker i belongs to entry i, and each add and remove below
	// changes both lists at the same index. Walk event and start markers are not in this list.
	private List<Marker> markerList1 = new ArrayList<Marker>();
	// Entries with isLocale 1 came from the server and 0 are local drafts; types 0, 1 and 2 select
	// the icon and the dialog.
	private List<Finddog> fList = new ArrayList<Finddog>();
	// Replaced by the city code of each accepted location reading; a draft takes the value current
	// when it is created.
	private String cityCode = "010";

	// Index of the entry that the next dialog, reply or info window acts on. Marker taps and each
	// new marker set it; -1 means none.
	private int mCurrentShowMarker = -1;

	AlertDialog findDetailDialog = null;
	private boolean isFindDetailDialogShowing = false;

	// ID of the point whose details the open dialog is waiting for; cleared when the dialog
	// closes.
	private String currentFindDogId = null;
	// Share title, switched by showFindDetail to match the point type.
	private String wechatTitle = "寻狗启示";

	FindDogDetail findDogDetail = null;
	AlertDialog showMaxDialog = null;

	private LocationManager lm;
	AlertDialog clearShitDialog = null;

	// trackLine gathers the solid track since the last gap and is rebuilt after each one; gapLine
	// holds only the latest dotted segment.
	PolylineOptions trackLine = null;
	PolylineOptions gapLine = null;

	private int locationCount = 1; // 定位刷新次数

	// Distance in meters. Before any distance has been counted, smaller moves are treated as
	// position jitter and ignored.
	private int MAX_LENGTH = 10;

	// 处理走路过程中不同的状态
	Handler mapHandler = new Handler() {
		// Walk and map events on the main thread. 0 is a timer tick, 2 finishes and opens the
		// summary, 3 and 33 run the countdown, 4 shows the walk screen, 5 resets, and 201 to 214
		// update map points. Timer ticks and network replies send these so that view changes
		// happen on the main thread.
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Splits the milliseconds into zero-padded hh:mm:ss. For example, 3 725 000 ms is
				// 1 h, 2 min and 5 s, shown as 01:02:05. Hours above 99 show three digits.
				walkingTime = walkingTime + 100;
				int hh = walkingTime / 3600000;
				int mm = (walkingTime - (hh * 3600 * 1000)) / 60000;
				int ss = (walkingTime - hh * 3600 * 1000 - mm * 60000) / 1000;

				String hourText;
				if (hh < 10) {
					hourText = "0" + hh;
				} else {
					hourText = hh + "";
				}

				String minuteText;
				if (mm < 10) {
					minuteText = "0" + mm;
				} else {
					minuteText = mm + "";
				}

				String secondText;
				if (ss < 10) {
					secondText = "0" + ss;
				} else {
					secondText = ss + "";
				}

				walkDurtion.setText(hourText + ":" + minuteText + ":" + secondText);
				break;

			// Finishes the walk once the image is saved. Duration goes out in seconds and distance
			// in kilometers, so 125 000 ms and 1530 m become 125.0 and 1.53. The summary screen
			// opens and message 5 then resets the state behind it.
			case 2:
				Intent i = new Intent(context, WalkDetailActivity.class);
				i.putExtra("type", "1");
				Bundle bundle = new Bundle();
				walkRecordChild.setLinkiid(Constant.getUser().getLinkiid());
				Float duration = (float) (walkingTime / 1000.0);
				walkRecordChild.setDuration(duration + "");
				Float distance = (float) (walkDistancem / 1000.0);
				walkRecordChild.setDistance(distance + "");
				bundle.putSerializable("walkrecord", walkRecordChild);
				i.putExtras(bundle);
				context.startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				mapHandler.sendEmptyMessage(5);
				break;

			// Marks the walk as started at once, so onResume and device actions see it, then hands
			// over to the countdown.
			case 3: // 开始走路
				Constant.setWalking(true);
				mapHandler.sendEmptyMessage(33);
				break;
			case 4: // 倒计时完毕 展示走路界面
				// Runs 5 seconds after the countdown opens. The map and location start only in map
				// mode; text mode shows the stats panel in place of the map.
				mapLinearLayout.setVisibility(View.VISIBLE);
				noWalkLayout.setVisibility(View.GONE);

				initWalkData();

				if (isUserLoaction == 1) {
					mMapView.setVisibility(View.VISIBLE);
					textLinearLayout.setVisibility(View.GONE);
					initMap();
				} else if (isUserLoaction == 2) {
					mMapView.setVisibility(View.GONE);
					textLinearLayout.setVisibility(View.VISIBLE);
				}

				// A daemon timer, so it does not keep the process alive. Ticks are posted to this
				// handler because the timer thread must not touch views.
				walkTimer = new Timer(true);
				TimerTask timeTask = new TimerTask() {
					@Override
					public void run() {
						if (Constant.isWalking()) {
							if (!isWalkingPause) {
								mapHandler.sendEmptyMessage(0);
							}
						}
					}
				};
				walkTimer.schedule(timeTask, 0, 100);

				// 判断GPS是否打开
				if (isUserLoaction == 1) {
					// isGPSDialogShowed is not reset by message 5, so the GPS prompt appears at
					// most once per fragment instance.
					if (!isGPSDialogShowed) {
						if (!isOpenGPS(context)) {
							startOpenGPSDialog();
							isGPSDialogShowed = true;
						}
					}
				}
				break;
			case 5: // 结束
				// Resets every walk field for the next start. aMap is dropped so initMap fetches
				// the map again, and the marker lists are emptied here, while the map itself is
				// cleared in initMap. The saved walk is wiped because nothing is left to resume.
				locationCount = 1;
				isIndoorDialogShowed = false;
				aMap = null;
				trackLine = null;
				isEventShow = false;
				mLatLng = null;
				Constant.setWalking(false);
				isBigMapShow = false;
				isWalkingPause = false;
				walkTimer.cancel();
				walkingTime = 0;
				walkDistancem = 0;
				currnetMarker = null;
				walkDistance.setText("0.00");
				walkDurtion.setText("00:00:00");
				pauseLatLng = null;
				pLatLng = null;
				fList.clear();
				markerList1.clear();
				mCurrentShowMarker = -1;
				clearWalkingDogSp();
				break;
			case 33:
				// The countdown runs in a separate activity; the walk screen appears after a fixed
				// 5 seconds whether or not that activity is still open.
				Intent intent = new Intent(context, WalkingTimerActivity.class);
				context.startActivity(intent);
				mapHandler.sendEmptyMessageDelayed(4, 5000);
				break;

			case 201:// 显示标注
				// Order keeps the lists paired: the entry goes into fList before addMarkers adds
				// its marker and reads fList at the new marker's index.
				fList.add((Finddog) msg.obj);
				addMarkers((Finddog) msg.obj);
				break;

			case 202:
				mapMoveText.setVisibility(View.GONE);
				break;

			case 203:// 展示详情
				// Kept for the story and share buttons, then used to fill the open detail dialog.
				findDogDetail = (FindDogDetail) msg.obj;
				ChangeInfoFindDetailDialog(findDogDetail);
				break;

			case 211:
				// Found state confirmed: the marker gets the found icon and the entry's state
				// becomes 0; case 212 sets the searching icon and state 1. The bounds check covers
				// an index that message 5 has reset.
				if (mCurrentShowMarker >= 0
						&& mCurrentShowMarker < markerList1.size()) {
					updateMarker(markerList1.get(mCurrentShowMarker), 0);
					updateFindDogState("0");
				}
				break;

			case 212:
				if (mCurrentShowMarker >= 0
						&& mCurrentShowMarker < markerList1.size()) {
					updateMarker(markerList1.get(mCurrentShowMarker), 1);
					updateFindDogState("1");
				}
				break;

			case 214:// 清除标注
				// Clearing hides the marker and drops the pair from both lists. Removing by int
				// index shifts every later entry down by one.
				if (mCurrentShowMarker >= 0
						&& mCurrentShowMarker < markerList1.size()) {
					clearShitMarker(markerList1.get(mCurrentShowMarker));
					markerList1.remove(mCurrentShowMarker);
					fList.remove(mCurrentShowMarker);
				}
				break;
			default:
				break;
			}
		}
	};

	// Shared by the three yes/no prompts; each call builds a new dialog and overwrites this
	// reference.
	private AlertDialog selectorDialog = null;
	// Copied in onCreate, which runs before onCreateView, so initMapView can pass it to the map
	// view.
	Bundle savedInstanceState = null;

	/**
	 * 初始化地图层所有的控件
	 * 
	 * @param v
	 */
	private void initMapView(View v) {
		// Binds the walk and map views. The map frame and the map get the full screen width and
		// three quarters of it as height, so a 1080 px screen gives 810 px. The map view receives
		// its onCreate call here, as the map library's view lifecycle requires.
		mapLinearLayout = (LinearLayout) v.findViewById(R.id.mapLinearLayout);
		mapFrameLayout = (FrameLayout) v.findViewById(R.id.mapFrameLayout);
		evnetDialog = (LinearLayout) v.findViewById(R.id.evnetDialog);

		walkContinueLinearLayout = (LinearLayout) v
				.findViewById(R.id.walkContinueLinearLayout);

		mapEventBtn = (ImageView) v.findViewById(R.id.mapEventBtn);
		walkContinueBtn = (ImageView) v.findViewById(R.id.walkContinueBtn);
		walkStopBtn = (ImageView) v.findViewById(R.id.walkStopBtn);
		walkPauseLinearLayout = (LinearLayout) v
				.findViewById(R.id.walkPauseLinearLayout);
		textLinearLayout = (LinearLayout) v
				.findViewById(R.id.textLinearLayout);

		walkInfo = (LinearLayout) v.findViewById(R.id.walkInfo);
		mapSayLayout = (RelativeLayout) v.findViewById(R.id.mapSayLayout);// 背景
		mapBtn = (LinearLayout) v.findViewById(R.id.mapBtn); // 底部
		mapScaleBtn = (ImageView) v.findViewById(R.id.mapScaleBtn);

		walkDistance = (TextView) v.findViewById(R.id.walkDistance);
		walkDurtion = (TextView) v.findViewById(R.id.walkDurtion);

		walkPauseBtn = (ImageView) v.findViewById(R.id.walkPauseBtn);
		mapDogSaying = (TextView) v.findViewById(R.id.mapDogSaying);
		mapLocBtn = (ImageView) v.findViewById(R.id.mapLocBtn);

		walkStopLinearLayout = (LinearLayout) v
				.findViewById(R.id.walkStopLinearLayout);

		peeBtn = (ImageView) v.findViewById(R.id.peeBtn);
		peeText = (TextView) v.findViewById(R.id.peeText);

		waterBtn = (ImageView) v.findViewById(R.id.waterBtn);
		shitBtn = (ImageView) v.findViewById(R.id.shitBtn);
		meetBtn = (ImageView) v.findViewById(R.id.meetBtn);

		waterText = (TextView) v.findViewById(R.id.waterText);
		meetText = (TextView) v.findViewById(R.id.meetText);
		shitText = (TextView) v.findViewById(R.id.shitText);

		mMapView = (MapView) v.findViewById(R.id.walkMap);

		// 广场上的部分控件
		mapFindBtn = (ImageView) v.findViewById(R.id.mapFindBtn);
		mapDogLose = (TextView) v.findViewById(R.id.mapDogLose);
		mapDogFind = (TextView) v.findViewById(R.id.mapDogFind);
		mapClearShit = (TextView) v.findViewById(R.id.mapClearShit);

		mapMoveText = (TextView) v.findViewById(R.id.mapMoveText);
		mapPublishPOI = (ImageView) v.findViewById(R.id.mapPublishPOI);
		mapFindMenuLinear = (LinearLayout) v
				.findViewById(R.id.mapFindMenuLinear);

		walkDistance.getPaint().setFakeBoldText(true);

		walkDurtion.getPaint().setFakeBoldText(true);

		int w = DeviceUtils.getScreenWidth(context);

		// 各种可变的参数
		mapLinearLayout.setVisibility(View.GONE);

		// isEventShow and isUserLoaction still hold their defaults on this first call, so the
		// event panel starts closed and the find button starts hidden.
		if (isEventShow) {
			evnetDialog.setVisibility(View.VISIBLE);
			mapEventBtn.setImageResource(R.drawable.map_event_close);
		} else {
			evnetDialog.setVisibility(View.GONE);
			mapEventBtn.setImageResource(R.drawable.map_event);
		}

		if (isUserLoaction == 1) {
			mapFindBtn.setVisibility(View.VISIBLE);
		} else {
			mapFindBtn.setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mapFrameLayout
				.getLayoutParams();
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mMapView
				.getLayoutParams();

		lp.width = w;
		lp.height = w * 3 / 4;

		mapFrameLayout.setLayoutParams(lp);
		lp2.width = w;
		lp2.height = w * 3 / 4;
		mMapView.setLayoutParams(lp2);

		mMapView.onCreate(savedInstanceState);
	}

	/**
	 * 初始化地图层
	 */
	private void initMap() {
		// Prepares the map for a new walk; message 4 calls it in map mode. Old markers and lines
		// are cleared, the find menu is closed and the listeners are set. Setting this fragment as
		// location source and enabling the location layer makes the map call activate, which
		// starts location updates.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		isFindMenuShow = false;
		isFindInfoShow = false;
		mapFindBtn.setImageResource(R.drawable.map_find);
		mapMoveText.setVisibility(View.GONE);
		mapFindMenuLinear.setVisibility(View.GONE);

		aMap.setInfoWindowAdapter(this);
		aMap.clear();

		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// After the camera settles, the locate button shows as centered when the view is
				// within 1 meter of the current position, and as off-center otherwise.
				if (mLatLng != null) {
					float distance = AMapUtils.calculateLineDistance(mLatLng,
							new LatLng(cameraPosition.target.latitude,
									cameraPosition.target.longitude));
					if (distance <= 1) {
						mapLocBtn.setImageResource(R.drawable.map_loc);
					} else {
						mapLocBtn.setImageResource(R.drawable.map_unloc);
					}
				}
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

			}

		});

		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// Finds the tapped entry by scanning markerList1. Published points of type 0 or 1
				// open the detail dialog and type 2 the cleanup dialog; drafts reopen their info
				// window. Returning true marks the tap as handled, so the map's default action
				// does not run.
				for (int i = 0; i < markerList1.size(); i++) {
					if (marker.equals(markerList1.get(i))) {
						mCurrentShowMarker = i;
						if ("1".equals(fList.get(i).getIsLocale())) {
							if ("0".equals(fList.get(i).getType())) {
								showFindDetail(fList.get(i));
							} else if ("1".equals(fList.get(i).getType())) {
								showFindDetail(fList.get(i));
							} else if ("2".equals(fList.get(i).getType())) {
								showClearShit1(fList.get(i));
							}
						} else if ("0".equals(fList.get(i).getIsLocale())) {
							marker.showInfoWindow();
						}
					}
				}

				return true;
			}
		});

		aMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
			}
		});

		aMap.setOnMarkerDragListener(new OnMarkerDragListener() {

			// 开始拖动
			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			// 拖动中
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			// 拖动完成
			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only drafts are draggable. A finished drag writes the new position into the
				// draft, so publishing uses the place the user chose.
				for (int i = 0; i < markerList1.size(); i++) {
					if (marker.equals(markerList1.get(i))) {
						if ("0".equals(fList.get(i).getIsLocale())) {
							fList.get(i).setLongitude(
									marker.getPosition().longitude + "");
							fList.get(i).setLatitude(
									marker.getPosition().latitude + "");

						}
					}
				}
			}
		});

		// The zoom controls and the built-in locate button are hidden, because mapLocBtn recenters
		// the camera instead.
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(22));
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	private void initWalkData() {
		// Map controls show only in map mode. A fresh record starts with all four counts at 0,
		// shown as X0.
		if (isUserLoaction == 1) {
			mapFindBtn.setVisibility(View.VISIBLE);
			mapScaleBtn.setVisibility(View.VISIBLE);
			mapLocBtn.setVisibility(View.VISIBLE);
			mapLocBtn.setImageResource(R.drawable.map_loc);
		} else {
			mapScaleBtn.setVisibility(View.GONE);
			mapLocBtn.setVisibility(View.GONE);
			mapFindBtn.setVisibility(View.INVISIBLE);
		}

		walkRecordChild = new WalKRecordChild();
		walkRecordChild.setLinkiid(Constant.getUser().getLinkiid());
		walkRecordChild.setPeecount("0");
		walkRecordChild.setDrinkcount("0");
		walkRecordChild.setMeetcount("0");
		walkRecordChild.setShitcount("0");
		peeText.setText("X" + walkRecordChild.getPeecount());
		shitText.setText("X" + walkRecordChild.getShitcount());
		meetText.setText("X" + walkRecordChild.getMeetcount());
		waterText.setText("X" + walkRecordChild.getDrinkcount());
	}

	private UiSettings mUiSettings;

	/**
	 * 初始化地图控件的事件
	 */
	private void initMapViewEvent() {

		meetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each event button adds one to its count, drops its icon at the current position
				// (map mode only) and closes the event panel; the three buttons below follow the
				// same pattern.
				int i = Integer.parseInt(walkRecordChild.getMeetcount());
				i++;
				walkRecordChild.setMeetcount("" + i);
				meetText.setText("X" + walkRecordChild.getMeetcount());

				addMarker(R.drawable.map_point_meet, mLatLng);

				evnetDialog.setVisibility(View.GONE);
				mapEventBtn.setImageResource(R.drawable.map_event);
				isEventShow = false;
			}
		});

		shitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int i = Integer.parseInt(walkRecordChild.getShitcount());
				i++;
				walkRecordChild.setShitcount("" + i);
				shitText.setText("X" + walkRecordChild.getShitcount());

				addMarker(R.drawable.map_point_shit, mLatLng);

				evnetDialog.setVisibility(View.GONE);
				mapEventBtn.setImageResource(R.drawable.map_event);
				isEventShow = false;
			}
		});

		waterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int i = Integer.parseInt(walkRecordChild.getDrinkcount());
				i++;
				walkRecordChild.setDrinkcount("" + i);
				waterText.setText("X" + walkRecordChild.getDrinkcount());

				addMarker(R.drawable.map_point_water, mLatLng);

				evnetDialog.setVisibility(View.GONE);
				mapEventBtn.setImageResource(R.drawable.map_event);
				isEventShow = false;
			}
		});

		peeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int i = Integer.parseInt(walkRecordChild.getPeecount());
				i++;
				walkRecordChild.setPeecount("" + i);
				peeText.setText("X" + walkRecordChild.getPeecount());

				addMarker(R.drawable.map_point_pee, mLatLng);

				evnetDialog.setVisibility(View.GONE);
				mapEventBtn.setImageResource(R.drawable.map_event);
				isEventShow = false;

			}
		});

		mapEventBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the event panel and switches the button icon to match.
				if (isEventShow) {
					evnetDialog.setVisibility(View.GONE);
					mapEventBtn.setImageResource(R.drawable.map_event);
					isEventShow = false;
				} else {
					evnetDialog.setVisibility(View.VISIBLE);
					mapEventBtn.setImageResource(R.drawable.map_event_close);
					isEventShow = true;
				}
			}
		});

		mapPublishPOI.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the publish control and hint, and opens the publish screen only once a
				// first position is known.
				mapPublishPOI.setVisibility(View.GONE);
				mapMoveText.setVisibility(View.GONE);
				if (pLatLng != null) {
					Intent i = new Intent();
					i.setClass(context, PublishFindActivity.class);
					context.startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});

		mapFindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the menu hides the drag hint at once through message 202.
				isFindMenuShow = !isFindMenuShow;
				if (isFindMenuShow) {
					mapHandler.sendEmptyMessage(202);
					mapFindMenuLinear.setVisibility(View.VISIBLE);
					mapFindBtn
							.setImageResource(R.drawable.map_event_close);
				} else {
					mapFindMenuLinear.setVisibility(View.GONE);
					mapFindBtn.setImageResource(R.drawable.map_find);
				}

			}
		});

		mapClearShit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each menu item closes the menu. Once a position is known, it creates a draft of
				// its type there (2 cleanup, 1 found pet, 0 lost pet), shows the draft's info
				// window, and shows a drag hint that message 202 hides after 2 seconds.
				isFindMenuShow = false;
				mapFindMenuLinear.setVisibility(View.GONE);
				mapFindBtn.setImageResource(R.drawable.map_find);

				if (mLatLng != null) {

					isFindInfoShow = true;
					mapMoveText.setVisibility(View.VISIBLE);

					mapHandler.sendEmptyMessageDelayed(202, 2000);

					addMarkers(getFindDog("2"));
				}
			}
		});

		mapDogFind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isFindMenuShow = false;
				mapFindMenuLinear.setVisibility(View.GONE);
				mapFindBtn.setImageResource(R.drawable.map_find);

				if (mLatLng != null) {
					isFindInfoShow = true;
					mapMoveText.setVisibility(View.VISIBLE);

					mapHandler.sendEmptyMessageDelayed(202, 2000);

					addMarkers(getFindDog("1"));
				}
			}
		});

		mapDogLose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isFindMenuShow = false;
				mapFindMenuLinear.setVisibility(View.GONE);
				mapFindBtn.setImageResource(R.drawable.map_find);

				if (mLatLng != null) {
					isFindInfoShow = true;
					mapMoveText.setVisibility(View.VISIBLE);

					mapHandler.sendEmptyMessageDelayed(202, 2000);

					addMarkers(getFindDog("0"));
				}
			}
		});

		walkPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pausing turns off the location layer and records where the walk stopped.
				// Location readings are ignored while paused, and the first accepted reading after
				// resuming is joined to this point by an uncounted dotted gap.
				if (aMap != null && isUserLoaction == 1) {
					aMap.setMyLocationEnabled(false);
				}

				pauseLatLng = mLatLng;

				walkPauseLinearLayout.setVisibility(View.GONE);
				walkStopLinearLayout.setVisibility(View.VISIBLE);
				walkContinueLinearLayout.setVisibility(View.VISIBLE);
				isWalkingPause = true;
			}
		});

		walkContinueBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resuming turns the location layer back on and hides the built-in locate button
				// again.
				walkPauseLinearLayout.setVisibility(View.VISIBLE);
				walkStopLinearLayout.setVisibility(View.GONE);
				walkContinueLinearLayout.setVisibility(View.GONE);
				isWalkingPause = false;

				if (aMap != null && isUserLoaction == 1) {
					aMap.setMyLocationEnabled(true);
					mUiSettings.setMyLocationButtonEnabled(false);
				}
			}
		});

		walkStopBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// In map mode the point markers are hidden so the screenshot shows only the track
				// and walk icons; onMapScreenShot then saves it and finishes the walk. Text mode
				// captures the stats frame as a bitmap, with the event controls hidden for the
				// shot, and finishes at once.
				if (isUserLoaction == 1) {
					if (markerList1 != null) {
						for (int i = 0; i < markerList1.size(); i++) {
							markerList1.get(i).setVisible(false);
						}
					}

					aMap.setMyLocationEnabled(false);
					aMap.getMapScreenShot(PageFragment1.this);
					aMap.invalidate();
				} else if (isUserLoaction == 2) {
					mapEventBtn.setVisibility(View.GONE);
					evnetDialog.setVisibility(View.GONE);
					String imagePath = saveBitmap(
							WXTookit.convertViewToBitmap(mapFrameLayout),
							"picture_no_map.lpng");
					mapEventBtn.setVisibility(View.VISIBLE);
					walkRecordChild.setImageurl(imagePath);
					mapHandler.sendEmptyMessage(2);
				}
			}
		});

		mapLocBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mLatLng != null) {
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
					mapLocBtn.setImageResource(R.drawable.map_loc);
				}
			}
		});

		mapScaleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles a full-height map by adding the heights of the bottom buttons and the
				// stats panel to the frame and hiding both. For example, 810, 200 and 150 px make
				// the big map 1160 px tall.
				if (isUserLoaction == 1) {
					int w = DeviceUtils.getScreenWidth(context);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mapFrameLayout
							.getLayoutParams();
					FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mMapView
							.getLayoutParams();

					lp2.width = w;
					lp.width = w;

					if (isBigMapShow) {
						lp.height = w * 3 / 4;
						lp2.height = w * 3 / 4;
						isBigMapShow = false;
						mapBtn.setVisibility(View.VISIBLE);
						walkInfo.setVisibility(View.VISIBLE);
						mapScaleBtn.setImageResource(R.drawable.map_scale);
					} else {
						lp.height = w * 3 / 4 + mapBtn.getHeight()
								+ walkInfo.getHeight();
						lp2.height = w * 3 / 4 + mapBtn.getHeight()
								+ walkInfo.getHeight();
						isBigMapShow = true;
						mapBtn.setVisibility(View.GONE);
						walkInfo.setVisibility(View.GONE);
						mapScaleBtn.setImageResource(R.drawable.map_scale_max);
					}

					mapFrameLayout.setLayoutParams(lp);
					mMapView.setLayoutParams(lp2);

				}

			}
		});
	}

	// Opens the detail dialog for a published point and requests its full details with tag 202.
	// The dialog first shows empty fields, which ChangeInfoFindDetailDialog fills when the reply
	// arrives. Lost pets get find and comment buttons, with the find button hidden when selfflag
	// is 0; found pets get neither.
	private void showFindDetail(final Finddog finddog) {
		if (findDetailDialog == null) {
			findDetailDialog = new AlertDialog.Builder(context).create();
		}

		isFindDetailDialogShowing = true;
		currentFindDogId = finddog.getLostdogpointid();

		if (finddog.getLostdogpointid() != null) {
			hhp.getLostDogById("202", finddog.getLostdogpointid());
		}

		findDetailDialog.show();
		findDetailDialog.setCancelable(false);
		Window window = findDetailDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_find_dog);
		window.setGravity(Gravity.CENTER);

		LinearLayout dialogLinear = (LinearLayout) window
				.findViewById(R.id.dialogLinear);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
				.getLayoutParams();
		int w = Constant.getScreenWidth();
		lp.width = w * 4 / 5;
		dialogLinear.setLayoutParams(lp);

		Button dialog_cancal = (Button) window.findViewById(R.id.dialog_cancal);

		LinearLayout dialog_story = (LinearLayout) window
				.findViewById(R.id.dialog_story);
		LinearLayout dialog_weixin = (LinearLayout) window
				.findViewById(R.id.dialog_weixin);
		LinearLayout dialog_pyQuan = (LinearLayout) window
				.findViewById(R.id.dialog_pyQuan);

		TextView dialogTitle = (TextView) window.findViewById(R.id.dialogTitle);
		EditText addressDialog = (EditText) window
				.findViewById(R.id.addressDialog);
		EditText descriptionDialog = (EditText) window
				.findViewById(R.id.descriptionDialog);
		addressDialog.setText("");
		descriptionDialog.setText("");

		final Button btn_getdog = (Button) window.findViewById(R.id.btn_getdog);
		Button btn_comment = (Button) window.findViewById(R.id.btn_comment);

		TextView dogDialogAddressLable = (TextView) window
				.findViewById(R.id.dogDialogAddressLable);
		TextView dogDialogAddress = (TextView) window
				.findViewById(R.id.dogDialogAddress);

		dogDialogAddress.setText("");
		dogDialogAddressLable.setText("");

		if ("0".equals(finddog.getType())) {
			dogDialogAddress.setText("狗狗失联地址");
			dogDialogAddressLable.setText("狗狗失联情况描述");
			wechatTitle = "寻狗启示";

			// State 0 is found, so the button offers to resume searching; state 1 offers to mark
			// the pet found. The label is read back when tapped to choose the request.
			if ("0".equals(finddog.getState())) {
				btn_getdog.setText("继续找");
				dialogTitle.setText("寻狗启示(找到啦)");
			} else if ("1".equals(finddog.getState())) {
				btn_getdog.setText("找到狗");
				dialogTitle.setText("寻狗启示");
			}

			btn_getdog.setVisibility(View.VISIBLE);
			btn_comment.setVisibility(View.VISIBLE);

			if ("0".equals(finddog.getSelfflag())) {
				btn_getdog.setVisibility(View.GONE);
			}

		} else if ("1".equals(finddog.getType())) {
			dialogTitle.setText("萌宠告示");
			wechatTitle = "萌宠发现";
			dogDialogAddress.setText("萌宠发现地址");
			dogDialogAddressLable.setText("萌宠情况描述");
			btn_getdog.setVisibility(View.GONE);
			btn_comment.setVisibility(View.GONE);
		}

		dialog_cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findDetailDialog.dismiss();

				isFindDetailDialogShowing = false;
				currentFindDogId = null;
				cPath = null;
			}
		});

		dialog_story.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefills a story with the address, the description and the comma-joined image
				// addresses, but only when the loaded details belong to this point.
				findDetailDialog.dismiss();

				isFindDetailDialogShowing = false;
				currentFindDogId = null;

				Intent i = new Intent();
				i.setClass(context, PublishStoryActivity.class);
				if (findDogDetail != null) {
					if (finddog.getLostdogpointid().equals(
							findDogDetail.getLostdogpointid())) {

						i.putExtra("storyContext",
								"地址: " + findDogDetail.getAddress() + "\n"
										+ "描述: "
										+ findDogDetail.getDescription());

						if (findDogDetail.getMedia() != null
								&& findDogDetail.getMedia().size() > 0) {
							String str = findDogDetail.getMedia().get(0);

							for (int j = 1; j < findDogDetail.getMedia()
									.size(); j++) {
								str = str + "," + findDogDetail.getMedia().get(j);

							}
							i.putExtra("img", str);
							i.putExtra("isNetPicture", true);
						}
					}
				}

				context.startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

		dialog_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares a link to the point, with its description and first image, through the
				// WeChat SDK. The next button differs only in the int argument, 0 here and 1
				// there.
				findDetailDialog.dismiss();

				if (findDogDetail != null) {
					if (finddog.getLostdogpointid().equals(
							findDogDetail.getLostdogpointid())) {
						IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
								WXTookit.APPID);
						wxApi.registerApp(WXTookit.APPID);

						String firstPicUrl = null;
						if (findDogDetail.getMedia() != null
								&& findDogDetail.getMedia().size() > 0) {
							firstPicUrl = findDogDetail.getMedia().get(0);

						}

						WXTookit.wechatLostUrl(wxApi, context, 0, NetConstant.LOSTSHARE
								+ finddog.getLostdogpointid() + "&title="
								+ findDogDetail.getDescription() + "&type="
								+ finddog.getType(), wechatTitle,
								findDogDetail.getDescription(), firstPicUrl);

					}
				}

				isFindDetailDialogShowing = false;
				currentFindDogId = null;
			}
		});

		dialog_pyQuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findDetailDialog.dismiss();

				if (findDogDetail != null) {
					if (finddog.getLostdogpointid().equals(
							findDogDetail.getLostdogpointid())) {

						IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
								WXTookit.APPID);
						wxApi.registerApp(WXTookit.APPID);

						String firstPicUrl = null;
						if (findDogDetail.getMedia() != null
								&& findDogDetail.getMedia().size() > 0) {
							firstPicUrl = findDogDetail.getMedia().get(0);

						}

						WXTookit.wechatLostUrl(wxApi, context, 1, NetConstant.LOSTSHARE
								+ finddog.getLostdogpointid() + "&title="
								+ findDogDetail.getDescription() + "&type="
								+ finddog.getType(), wechatTitle,
								findDogDetail.getDescription(), firstPicUrl);

					}
				}

				isFindDetailDialogShowing = false;
				currentFindDogId = null;
			}
		});

		btn_getdog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends state 0 with tag 211 to mark the pet found, or state 1 with tag 212 to
				// resume; the marker changes only when the reply reports success.
				findDetailDialog.dismiss();

				isFindDetailDialogShowing = false;

				if ("找到狗".equals(btn_getdog.getText())) {
					hhp.updateLostDogState("211", finddog.getLostdogpointid(),
							"0");
				} else if ("继续找".equals(btn_getdog.getText())) {
					hhp.updateLostDogState("212", finddog.getLostdogpointid(),
							"1");
				}
			}
		});

		btn_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 评论
				Intent i = new Intent();
				// Opens comments for the point; currentFindDogId is read here before it is cleared
				// below.
				i.putExtra("lostID", currentFindDogId);
				i.setClass(context, CommentActivity.class);
				context.startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				findDetailDialog.dismiss();
				isFindDetailDialogShowing = false;
				currentFindDogId = null;
			}
		});

	}

	// Path of the thumbnail tapped last. A full-size load is shown only if its path still matches,
	// so after quick taps the latest image wins.
	private String cPath = null;

	private void ChangeInfoFindDetailDialog(
			final FindDogDetail findDogDetail) {

		// Fills the open detail dialog only when the details belong to the point it was opened
		// for. Up to three images load into square thumbnails a fifth of the screen wide, and each
		// becomes tappable once loaded to open it full size.
		if (currentFindDogId.equals(findDogDetail.getLostdogpointid())) {

			Window window = findDetailDialog.getWindow();
			final ImageView dialogFindImg = (ImageView) window
					.findViewById(R.id.dialogFindImg);

			// set imgs
			if (findDogDetail != null) {
				if (findDogDetail.getMedia() != null
						&& findDogDetail.getMedia().size() > 0) {
					LinearLayout layout = (LinearLayout) window
							.findViewById(R.id.shareLinear);
					int imageWidth = Constant.getScreenWidth() / 5;
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();

					final ImageView dogPic1 = (ImageView) window
							.findViewById(R.id.dogPic1);

					LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) dogPic1
							.getLayoutParams();
					linearParams1.width = imageWidth;
					linearParams1.height = imageWidth;
					dogPic1.setLayoutParams(linearParams1);
					dogPic1.setVisibility(View.VISIBLE);

					ImageLoader.getInstance().loadImage(
							findDogDetail.getMedia().get(0), options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									if (loadedImage != null) {

										dogPic1.setImageBitmap(loadedImage);
										dogPic1.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												cPath = findDogDetail
														.getMedia().get(0);
												dialogFindImg
														.setImageBitmap(null);
												setMaxImg1(
														findDogDetail.getMedia()
																.get(0),
														dialogFindImg);
											}
										});
									}
								}
							});

					if (findDogDetail.getMedia().size() > 1) {
						final ImageView dogPic2 = (ImageView) window
								.findViewById(R.id.dogPic2);

						LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) dogPic2
								.getLayoutParams();
						linearParams2.width = imageWidth;
						linearParams2.height = imageWidth;
						dogPic2.setLayoutParams(linearParams2);
						dogPic2.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().loadImage(
								findDogDetail.getMedia().get(1), options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										if (loadedImage != null) {

											dogPic2.setImageBitmap(loadedImage);

											dogPic2.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {

													cPath = findDogDetail
															.getMedia().get(1);
													dialogFindImg
															.setImageBitmap(null);
													setMaxImg1(
															findDogDetail
																	.getMedia()
																	.get(1),
															dialogFindImg);
												}
											});
										}
									}
								});
					}

					if (findDogDetail.getMedia().size() > 2) {
						final ImageView dogPic3 = (ImageView) window
								.findViewById(R.id.dogPic3);

						LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) dogPic3
								.getLayoutParams();
						linearParams3.width = imageWidth;
						linearParams3.height = imageWidth;
						dogPic3.setLayoutParams(linearParams3);
						dogPic3.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().loadImage(
								findDogDetail.getMedia().get(2), options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										if (loadedImage != null) {

											dogPic3.setImageBitmap(loadedImage);
											dogPic3.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {

													cPath = findDogDetail
															.getMedia().get(2);
													dialogFindImg
															.setImageBitmap(null);
													setMaxImg1(
															findDogDetail
																	.getMedia()
																	.get(2),
															dialogFindImg);
												}
											});

										}
									}
								});
					}

				}
			}

			// The large image inside the detail dialog hides when tapped.
			dialogFindImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogFindImg.setVisibility(View.GONE);
				}
			});

			EditText addressDialog = (EditText) window
					.findViewById(R.id.addressDialog);
			EditText descriptionDialog = (EditText) window
					.findViewById(R.id.descriptionDialog);

			addressDialog.setText(findDogDetail.getAddress());
			descriptionDialog.setText(findDogDetail.getDescription());
		}
	}

	// Loads the image scaled toward three quarters of the screen width by the full width, and
	// opens the viewer only if this path is still the last one tapped.
	private void setMaxImg1(final String path, final ImageView im) {
		ImageSize mImageSize = new ImageSize(Constant.getScreenWidth() * 3 / 4,
				Constant.getScreenWidth());

		DisplayImageOptions op = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().loadImage(path, mImageSize, op,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						if (loadedImage != null) {
							if (path.equals(cPath)) {
								if (im != null) {
									goShowMaxDialog(loadedImage);
								}
							}
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void goShowMaxDialog(Bitmap b) {
		// One viewer dialog is reused; tapping the image closes it.
		if (showMaxDialog == null) {
			showMaxDialog = new AlertDialog.Builder(context).create();
		}
		showMaxDialog.show();

		Window window = showMaxDialog.getWindow();
		window.setContentView(R.layout.dialog_find_max_pic);
		window.setGravity(Gravity.CENTER);

		final ImageView dialogFindImg = (ImageView) window
				.findViewById(R.id.dialogFindImg);
		dialogFindImg.setImageBitmap(b);

		dialogFindImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMaxDialog.dismiss();
			}
		});
	}

	// 清除粑粑的方法
	private void showClearShit1(final Finddog finddog) {
		// Bottom sheet for a cleanup point. Confirming sends tag 214, and a successful reply hides
		// the marker at mCurrentShowMarker.
		if (clearShitDialog == null) {
			clearShitDialog = new AlertDialog.Builder(context).create();
		}

		clearShitDialog.show();
		Window window = clearShitDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_find_clear);
		window.setGravity(Gravity.BOTTOM);

		TextView dialog_cleared = (TextView) window
				.findViewById(R.id.dialog_cleared);
		TextView dialog_ignore = (TextView) window
				.findViewById(R.id.dialog_ignore);

		dialog_cleared.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearShitDialog.dismiss();
				hhp.removeShit("214", finddog.getLostdogpointid());
			}
		});

		dialog_ignore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearShitDialog.dismiss();
			}
		});
	}

	// Builds a local draft at the current position. Its ID is the list size at creation, for
	// example 3 for the fourth entry, until a published ID replaces it. It is appended to fList
	// here, so the caller's addMarkers puts its marker at the same index. mLatLng must be set, and
	// each caller checks that first.
	private Finddog getFindDog(String type) {

		Finddog finddog = new Finddog();
		finddog.setLinkiid(Constant.getUser().getLinkiid());
		if (fList == null) {
			fList = new ArrayList<Finddog>();
		}
		finddog.setLostdogpointid(fList.size() + "");
		finddog.setType(type);
		finddog.setCitycode(cityCode);
		finddog.setIsLocale("0");
		finddog.setSelfflag("1");

		finddog.setLatitude(mLatLng.latitude + "");
		finddog.setLongitude(mLatLng.longitude + "");

		fList.add(finddog);
		return finddog;
	}

	// Hides the marker instead of removing it; the caller drops its list entries.
	private void clearShitMarker(Marker marker) {
		if (marker != null) {
			marker.setVisible(false);
		}
	}

	// Type 0 sets the found icon and 1 the searching icon, the same icons addMarkers picks for
	// those lost-pet states; any other value leaves the icon as it is.
	private void updateMarker(Marker marker, int type) {
		if (marker != null) {
			int img;

			if (type == 0) {
				img = R.drawable.map_finded_poi;
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromResource(img);
				marker.setIcon(bd);
			} else if (type == 1) {
				img = R.drawable.map_find_self;
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromResource(img);
				marker.setIcon(bd);
			}

		}
	}

	// Both updaters write the entry at mCurrentShowMarker, so they act on the point that the last
	// tap or the newest marker selected.
	private void updateFindDogState(String state) {
		if (fList != null && fList.get(mCurrentShowMarker) != null) {
			fList.get(mCurrentShowMarker).setState(state);
		}
	}

	private void updateFindDogID(String ID) {
		if (fList != null && fList.get(mCurrentShowMarker) != null) {
			fList.get(mCurrentShowMarker).setIsLocale("1");
			fList.get(mCurrentShowMarker).setLostdogpointid(ID);
		}
	}

	// Walks backwards so that removing an entry does not shift indices still to be visited. Each
	// draft's marker is removed from the map and from both lists.
	private void clearUnPublishMarker() {
		if (fList != null && markerList1 != null) {

			for (int i = fList.size() - 1; i >= 0; i--) {

				if (fList.get(i) != null) {
					if ("0".equals(fList.get(i).getIsLocale())) {
						markerList1.get(i).remove();
						fList.remove(i);
						markerList1.remove(i);
						aMap.invalidate();
					}
				}
			}
		}
	}

	// Adds the marker for an entry that is already in fList and makes it the current one. The icon
	// follows type and state. Drafts are draggable and get their info window at once; server
	// points are fixed. A null entry is skipped.
	private void addMarkers(Finddog finddog) {

		if (finddog == null) {

		} else {
			LatLng lat = new LatLng(Double.parseDouble(finddog.getLatitude()),
					Double.parseDouble(finddog.getLongitude()));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(lat);

			int img = R.drawable.map_finded;

			if ("0".equals(finddog.getType())) {
				if ("0".equals(finddog.getState())) {
					// 狗狗已找到
					img = R.drawable.map_finded_poi;
				} else {
					// 仍在寻找
					img = R.drawable.map_find_self;
				}
			} else if ("1".equals(finddog.getType())) {
				// 萌宠发现
				img = R.drawable.map_finded;
			} else if ("2".equals(finddog.getType())) {
				// 便便
				img = R.drawable.map_shit_poi;
			}

			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(img);

			markerOptions.icon(bd);
			markerOptions.title("");
			markerOptions.snippet("");
			markerOptions.visible(true);

			if ("0".equals(finddog.getIsLocale())) {
				markerOptions.draggable(true);
			} else {
				markerOptions.draggable(false);
			}

			Marker marker = aMap.addMarker(markerOptions);
			markerList1.add(marker);

			mCurrentShowMarker = markerList1.size() - 1;

			if ("0".equals(finddog.getIsLocale())) {

				View infoWindow = LayoutInflater.from(context).inflate(
						R.layout.fragment_first_windosinfo, null);
				render(marker, infoWindow, fList.get(mCurrentShowMarker),
						mCurrentShowMarker);

				marker.showInfoWindow();
			}
		}
	}

	// Both adapter methods render the entry at mCurrentShowMarker instead of looking up the marker
	// passed in, so they depend on that index pointing at the marker being shown.
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = LayoutInflater.from(context).inflate(
				R.layout.fragment_first_windosinfo, null);
		if (mCurrentShowMarker >= 0 && mCurrentShowMarker < fList.size()) {
			render(marker, infoContent, fList.get(mCurrentShowMarker),
					mCurrentShowMarker);
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = LayoutInflater.from(context).inflate(
				R.layout.fragment_first_windosinfo, null);
		if (mCurrentShowMarker >= 0 && mCurrentShowMarker < fList.size()) {
			render(marker, infoWindow, fList.get(mCurrentShowMarker),
					mCurrentShowMarker);

		}
		return infoWindow;
	}

	// Sets the bubble image by type and wires its tap. Lost and found pets open the publish screen
	// with the draft, after the index is saved in currentMarker for isPublishNew. A cleanup point
	// is posted at once with tag 213, and its reply stores the new ID.
	public void render(final Marker marker, View view, final Finddog findDog,
			final int position) {
		ImageView windosInfo = (ImageView) view.findViewById(R.id.windosInfo);

		if ("0".equals(findDog.getType())) {
			windosInfo.setImageResource(R.drawable.map_find_dog_red);
		} else if ("1".equals(findDog.getType())) {
			windosInfo.setImageResource(R.drawable.map_find_dog_green);
		} else if ("2".equals(findDog.getType())) {
			windosInfo.setImageResource(R.drawable.map_find_dog_shit);
		}

		windosInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				marker.hideInfoWindow();

				if ("0".equals(findDog.getType())
						|| "1".equals(findDog.getType())) {

					editor.putInt("currentMarker", position);
					editor.putString("pointID", "");
					editor.commit();

					Intent i = new Intent();
					i.setClass(context, PublishFindActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("findDog", findDog);
					i.putExtras(bundle);
					context.startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else if ("2".equals(findDog.getType())) {

					hhp.postLostDog("213", Constant.getUser().getLinkiid(),
							findDog.getLongitude(), findDog.getLatitude(), "",
							"", findDog.getCitycode(), "2", null);

				}
			}
		});
	}

	// A walk in progress is saved to preferences so initdata1 can upload it on the next start. The
	// map, the location client and the pet's sound player end with the fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Constant.isWalking()) {
			// The save goes through the instance that Constant holds.
			if (Constant.getPf() != null) {
				Constant.getPf().saveWalkingDogSp();
			}
		}
		mMapView.onDestroy();
		deactivate();
		if (player != null) {
			player.release();
		}
	}

	// Fixed icon for walk events and the start point. These markers are not kept in markerList1,
	// so only the map clear in initMap removes them. Does nothing in text mode.
	private void addMarker(int img, LatLng lat) {
		if (isUserLoaction == 1) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(lat);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(img);
			markerOptions.icon(bd);
			markerOptions.visible(true);
			aMap.addMarker(markerOptions);
		}
	}

	// Marker at the current position, replaced on each accepted reading.
	private Marker currnetMarker;

	// Removes the previous position marker before adding the new one, so only one exists.
	private void addCurrentMarker(int img, LatLng lat) {
		if (isUserLoaction == 1) {
			MarkerOptions markerCurrentOptions = new MarkerOptions();
			markerCurrentOptions.position(lat);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(img);
			markerCurrentOptions.icon(bd);
			markerCurrentOptions.visible(true);

			if (currnetMarker != null) {
				currnetMarker.remove();
			}
			currnetMarker = aMap.addMarker(markerCurrentOptions);
		}
	}

	// trackLine collects every solid segment, so each call redraws the whole track as one polyline.
	private void addLine(LatLng lat1, LatLng lat2, boolean dotted) {
		if (trackLine == null) {
			trackLine = new PolylineOptions();
		}

		trackLine.width(12);
		trackLine.add(lat1, lat2);
		// The dotted flag applies to the whole accumulated line; every caller passes false.
		trackLine.setDottedLine(dotted);
		aMap.addPolyline(trackLine.color(Color.RED));
		// The track end has moved while the camera has not, so the locate button shows off-center.
		mapLocBtn.setImageResource(R.drawable.map_unloc);
	}

	// Draws the gap from the pause point as a dotted line of its own and starts a new solid track,
	// so the next segment is not joined across the gap. Clearing pauseLatLng limits each pause to
	// one gap.
	private void addDottedLine(LatLng lat1, LatLng lat2, boolean dotted) {
		gapLine = new PolylineOptions();
		trackLine = new PolylineOptions();
		gapLine.width(12);
		gapLine.add(lat1, lat2);
		aMap.addPolyline(gapLine.color(Color.RED)).setDottedLine(dotted);
		pauseLatLng = null;
		mapLocBtn.setImageResource(R.drawable.map_unloc);
	}

	// Called by the map once this fragment is its location source. Creates a single location
	// client in high accuracy mode and passes each reading through the walk filter below. Readings
	// are dropped while paused or when they report an error.
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;

		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (mListener != null && amapLocation != null) {

						if (isWalkingPause) {
							return;
						}

						if (amapLocation != null) {
							if (amapLocation.getErrorCode() == 0) {

								// The first locationCount readings, one by default, only center
								// the camera and set the time baseline, then return without
								// drawing.
								if (locationCount != 0) {
									locationCount--;
									aMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(
													new LatLng(amapLocation
															.getLatitude(),
															amapLocation
																	.getLongitude()),
													22));
									mapLocBtn.setImageResource(R.drawable.map_loc);
									currentWalkingTime = walkingTime;

									return;

								}

								LatLng latLng = new LatLng(
										amapLocation.getLatitude(),
										amapLocation.getLongitude());

								cityCode = amapLocation.getCityCode();

								// No satellites while GPS is on prompts the user, once per walk,
								// to go outdoors.
								if (amapLocation.getSatellites() < 1) {

									if (isOpenGPS(context)) {
										if (!isIndoorDialogShowed) {
											startIndoorDialog1();
											isIndoorDialogShowed = true;
										}
									}

								}

								// First accepted reading: place the start and position markers and
								// ask with tag 201 for points near it.
								if (mLatLng == null) {
									mLatLng = latLng;
									pLatLng = latLng;
									addCurrentMarker(R.drawable.map_end,
											mLatLng);
									addMarker(R.drawable.map_point_start, latLng);

									hhp.getLostDog("201", "10", mLatLng.latitude
											+ "", mLatLng.longitude + "", "500",
											Constant.getUser().getLinkiid(),
											amapLocation.getCityCode());

								} else {

									float distance = AMapUtils
											.calculateLineDistance(mLatLng,
													latLng);

									// Branches in order. No movement refreshes the time baseline.
									// Before any distance is counted, moves under MAX_LENGTH
									// meters are dropped and keep mLatLng. Otherwise a move is
									// accepted only at up to 3 m/s since the baseline: 25 m after
									// 10 000 ms passes (25 000 <= 30 000), while 40 m fails. A
									// faster move is discarded unless a pause is pending, in which
									// case the gap is still drawn.
									if (distance == 0) {
										currentWalkingTime = walkingTime;
										mLatLng = latLng;
									} else if ((walkDistancem <= 0)
											&& (distance < MAX_LENGTH)) {
										// 正常的过来的距离和需要去掉的距离

										pauseLatLng = null;
									} else if ((distance * 1000) <= ((walkingTime - currentWalkingTime) * 3)) {
										// 正常的过来的距离
										currentWalkingTime = walkingTime;

										// Accepted move: the position marker moves. After a pause
										// the gap is drawn dotted and not counted; otherwise the
										// segment extends the track and its length is added.
										addCurrentMarker(R.drawable.map_end,
												latLng);

										if (pauseLatLng != null) {
											// use虚线
											addDottedLine(pauseLatLng, latLng,
													true);
											mLatLng = latLng;
										} else {
											// use 实线
											addLine(mLatLng, latLng, false);
											walkDistancem = walkDistancem
													+ distance;
											// Distance is shown in kilometers with two decimals,
											// rounded half up, so 1234 m shows 1.23.
											BigDecimal bd = new BigDecimal(
													walkDistancem / 1000)
													.setScale(
															2,
															BigDecimal.ROUND_HALF_UP);
											walkDistance.setText(bd + "");
											mLatLng = latLng;
										}
									} else {
										if (pauseLatLng != null) {
											addCurrentMarker(R.drawable.map_end,
													latLng);
											addDottedLine(pauseLatLng, latLng,
													true);
											mLatLng = latLng;
										}
									}
								}
							}
						}
					}
				}
			});

			// The client keeps running until deactivate stops it.
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			// 设置为高精度定位模式

			mlocationClient.startLocation();
		}
	}

	// Stops and destroys the client and clears the listener, so a later activate builds a new
	// client; when no client exists only the fields are cleared.
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * 方法必须重写
	 */

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// Saves the screenshot as map_ followed by a yyyyMMddHHmmss stamp, then finishes the walk
		// through message 2. A null bitmap ends the flow here, with no summary and no reset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// 判断图片是否为空
		if (null == bitmap) {
			return;
		}
		String fileName = saveBitmap(bitmap,
				"/map_" + sdf.format(new Date()) + ".lpng");// 保存图片
		walkRecordChild.setImageurl(fileName);

		mapHandler.sendEmptyMessage(2);
	}

	// Asks whether location may be used. Yes starts a map walk and saves the choice; no starts a
	// text walk and saves nothing, so the question comes back next time. The box is 3/4 of the
	// screen wide and 3/8 high, 810 by 405 on a 1080 px screen.
	private void startSelectorDialog() {
		selectorDialog = new AlertDialog.Builder(context).create();
		selectorDialog.setCancelable(false);
		selectorDialog.show();
		Window window = selectorDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_first_selector);

		LinearLayout dialogLinear = (LinearLayout) window
				.findViewById(R.id.dialogLinear);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
				.getLayoutParams();
		int w = Constant.getScreenWidth();
		lp.width = w * 3 / 4;
		lp.height = w * 3 / 8;
		dialogLinear.setLayoutParams(lp);

		TextView dialog_context = (TextView) window
				.findViewById(R.id.dialog_context);

		TextView dialog_yes = (TextView) window.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

		dialog_context.setText("是否允许使用位置");
		dialog_yes.setText("允许");
		dialog_no.setText("不允许");

		dialog_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectorDialog.dismiss();
				isUserLoaction = 1;
				mapHandler.sendEmptyMessage(3);

				isUserPosition = true;
				editor.putBoolean("isuserposition", true);
				editor.commit();
			}
		});

		dialog_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
				isUserLoaction = 2;
				mapHandler.sendEmptyMessage(3);
			}
		});

	}

	// Same layout. Yes opens the system location settings; no just closes the prompt and the walk
	// goes on.
	private void startOpenGPSDialog() {
		selectorDialog = new AlertDialog.Builder(context).create();
		selectorDialog.setCancelable(false);
		selectorDialog.show();
		Window window = selectorDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_first_selector);

		LinearLayout dialogLinear = (LinearLayout) window
				.findViewById(R.id.dialogLinear);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
				.getLayoutParams();
		int w = Constant.getScreenWidth();
		lp.width = w * 3 / 4;
		lp.height = w * 3 / 8;
		dialogLinear.setLayoutParams(lp);

		TextView dialog_context = (TextView) window
				.findViewById(R.id.dialog_context);

		TextView dialog_yes = (TextView) window.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

		dialog_context.setText("GPS未开，是否打开");
		dialog_yes.setText("是");
		dialog_no.setText("否");

		dialog_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectorDialog.dismiss();

				openGPS(context);
			}
		});

		dialog_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});
	}

	// Same layout. Continuing just closes it; cancelling ends the walk without a summary by
	// restoring the idle panels and sending message 5.
	private void startIndoorDialog1() {
		selectorDialog = new AlertDialog.Builder(context).create();
		selectorDialog.setCancelable(false);
		selectorDialog.show();
		Window window = selectorDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_first_selector);

		LinearLayout dialogLinear = (LinearLayout) window
				.findViewById(R.id.dialogLinear);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogLinear
				.getLayoutParams();
		int w = Constant.getScreenWidth();
		lp.width = w * 3 / 4;
		lp.height = w * 3 / 8;
		dialogLinear.setLayoutParams(lp);

		TextView dialog_context = (TextView) window
				.findViewById(R.id.dialog_context);

		TextView dialog_yes = (TextView) window.findViewById(R.id.dialog_yes);
		TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);

		dialog_context.setText("怎么还在屋里啊！到户外去遛弯吧");
		dialog_yes.setText("继续遛弯");
		dialog_no.setText("取消");

		dialog_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selectorDialog.dismiss();
			}
		});

		dialog_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
				Constant.setWalking(false);
				aMap.setMyLocationEnabled(false);

				walkPauseLinearLayout.setVisibility(View.VISIBLE);
				walkStopLinearLayout.setVisibility(View.GONE);
				walkContinueLinearLayout.setVisibility(View.GONE);

				mapLinearLayout.setVisibility(View.GONE);
				noWalkLayout.setVisibility(View.VISIBLE);
				mapHandler.sendEmptyMessage(5);
			}
		});
	}

	// Stores the running walk so that initdata1 can upload it later: duration in seconds and
	// distance in kilometers as text, the save time in epoch milliseconds, and the four counts.
	public void saveWalkingDogSp() {
		Float duration = (float) (walkingTime / 1000.0);
		walkRecordChild.setDuration(duration + "");
		System.out.println(walkingTime + "====" + duration);
		Float distance = (float) (walkDistancem / 1000.0);
		walkRecordChild.setDistance(distance + "");

		editor.putString("walkDistance", walkRecordChild.getDistance());
		editor.putString("walkTime", walkRecordChild.getDuration());
		editor.putString("walkDtime",
				Calendar.getInstance().getTimeInMillis() + "");

		editor.putString("walkShit", walkRecordChild.getShitcount());
		editor.putString("walkDrink", walkRecordChild.getDrinkcount());
		editor.putString("walkMeet", walkRecordChild.getMeetcount());
		editor.putString("walkPee", walkRecordChild.getPeecount());
		editor.commit();
	}

	// Writes 0 to every saved walk key; initdata1 treats a walkTime of 0 as nothing to upload.
	public void clearWalkingDogSp() {

		editor.putString("walkDistance", "0");
		editor.putString("walkTime", "0");
		editor.putString("walkDtime", "0");

		editor.putString("walkShit", "0");
		editor.putString("walkDrink", "0");
		editor.putString("walkMeet", "0");
		editor.putString("walkPee", "0");
		editor.commit();
	}

	// Checks only the GPS provider, not network location.
	private boolean isOpenGPS(Context context) {
		// 是否开启了GPS卫星定位
		lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// Opens the system location settings; static, so it needs only a Context.
	public static final void openGPS(Context context) {
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}

	// Writes the bitmap as PNG into the map folder on external storage, creating the folder and
	// replacing any file of the same name. Returns the absolute path, or null if writing fails.
	public String saveBitmap(Bitmap bm, String name) {

		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Linki/map/");
		if (!f.exists()) {
			f.mkdirs();
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Linki/map/", name);// 将要保存图片的路径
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

	// Keeps the saved state for initMapView, which runs later from onCreateView.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	// Starts from the platform's config_showNavigationBar resource, then lets the qemu.hw.mainkeys
	// system property override it. The property is read through reflection because
	// SystemProperties is not public API: 1 means no bar and 0 forces one. Any reflection failure
	// keeps the resource value.
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;
	}

}
