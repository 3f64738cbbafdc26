/*
 * Keeps app-wide state in static fields: flags, the Bluetooth service handle, pet and pet-type
 * lists, share parameters, the current User and a fixed array of drawable ids. Each value is
 * reached through static accessors that store and return references as given, so a list or object
 * passed in is shared with every later caller. The user setters write into whichever User object
 * is held at the time, so a setUser call redirects all later setUserName, setUserSex, setUserPass
 * and setUserImage calls to the new object. Several fields start null, so their getters return
 * null until the matching setter has run.
 */
package com.belvafen.test;

import com.belvafen.eneity.Pet;
import com.belvafen.eneity.Pettype;
import com.belvafen.eneity.User;
import com.belvafen.eneity.dog;
import com.belvafen.view.SlidingMenu;
import com.pelrira.Bluetooth.BluetoothLeService;
import com.pelrira.R;

import java.util.List;

public class Constant {
	// 记录是否在走路
	private static boolean isWalking = false;

	public static boolean isWalking() {
		return isWalking;
	}

	public static void setWalking(boolean isWalking) {
		Constant.isWalking = isWalking;
	}

	/**
	 * Public and also wrapped by getPf and setPf, so it can be read or replaced with or without
	 * the accessors; null until set.
	 */
	public static PageFragment1 pf = null;

	public static PageFragment1 getPf() {
		return pf;
	}

	public static void setPf(PageFragment1 pf) {
		Constant.pf = pf;
	}

	private static String iconPath = null;// 保存的头像路径

	public static String getIconPath() {
		return iconPath;
	}

	public static void setIconPath(String iconPath) {
		Constant.iconPath = iconPath;
	}

	// 重新登录
	private static boolean reLogin = false;

	public static boolean isReLogin() {
		return reLogin;
	}

	public static void setReLogin(boolean reLogin) {
		Constant.reLogin = reLogin;
	}

	/**
	 * 设置获取电量标记
	 */
	public static String BLEBATTERY = null;

	/**
	 * 获取ble电量
	 */
	public static String getBLEBATTERY() {
		// This is a separate field from ActionData.BLEBATTERY; setting one leaves the other
		// unchanged.
		return BLEBATTERY;
	}

	public static void setBLEBATTERY(String bLEBATTERY) {
		BLEBATTERY = bLEBATTERY;
	}

	/**
	 * 设置最大连接次数
	 */
	public static int MAXCOUNT = 2;

	/**
	 * Starts at 2 and, being public and not final, can also be changed directly, not only through
	 * setMAXCOUNT.
	 */
	public static int getMAXCOUNT() {
		return MAXCOUNT;
	}

	public static void setMAXCOUNT(int mAXCOUNT) {
		MAXCOUNT = mAXCOUNT;
	}

	/**
	 * 设置ble连接的次数
	 */
	private static int BLEConnectCount = 2;

	/**
	 * Also starts at 2 but is independent of MAXCOUNT; nothing here compares or syncs the two.
	 */
	public static int getBLEConnectCount() {
		return BLEConnectCount;
	}

	public static void setBLEConnectCount(int bLEConnectCount) {
		BLEConnectCount = bLEConnectCount;
	}

	private static boolean isServiceRegist = false;// 服务是否注册

	/**
	 * 获取蓝牙服务的注册状态
	 * 
	 * @return false表示没注册，true表示注册了
	 */
	public static boolean isServiceRegist() {
		return isServiceRegist;
	}

	public static void setServiceRegist(boolean isServiceRegist) {
		Constant.isServiceRegist = isServiceRegist;
	}

	private static boolean isChoosePetType = false;// 判断当前分享是否选择过宠物类型，默认没有
	private static SlidingMenu mSlidingMenu;// 侧滑界面未初始化前是不能操作左右滑动的
	private static String storyID = "";// 判断分享的类型是否是转发
	/**
	 * storyHeight and screenWidth both start at 0 and hold whatever the setters store.
	 */
	private static int storyHeight = 0;// 页面中默认的
	private static int screenWidth = 0;// 屏幕宽度
	/**
	 * Starts at -1, which is not a valid list index.
	 */
	private static int petsayCurrentPosition = -1;// 语句数据结构索引
	/**
	 * Starts at 1, which by getPetPosition's doc is the evolved form rather than 0.
	 */
	private static int petPosition = 1;// 当前宠物种类
	/**
	 * The list passed to setPetList is stored as the same reference, so later changes the caller
	 * makes to it show up here too.
	 */
	private static List<Pet> petList = null;// 宠物論的列表数据
	/**
	 * Null until setmBluetoothLeService is called.
	 */
	private static BluetoothLeService mBluetoothLeService = null;
	private static dog dogs = null;

	public static boolean isChoosePetType() {
		return isChoosePetType;
	}

	public static void setChoosePetType(boolean isChoosePetType) {
		Constant.isChoosePetType = isChoosePetType;
	}

	/**
	 * Returns null until setmSlidingMenu runs; PageFragment3's store button calls methods on the
	 * returned value directly.
	 */
	public static SlidingMenu getmSlidingMenu() {
		return mSlidingMenu;
	}

	public static void setmSlidingMenu(SlidingMenu mSlidingMenu) {
		Constant.mSlidingMenu = mSlidingMenu;
	}

	public static String getStoryID() {
		return storyID;
	}

	public static void setStoryID(String storyID) {
		Constant.storyID = storyID;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		Constant.screenWidth = screenWidth;
	}

	public static int getStoryHeight() {
		return storyHeight;
	}

	public static void setStoryHeight(int storyHeight) {
		Constant.storyHeight = storyHeight;
	}

	/**
	 * 记录当前说话的索引
	 */
	public static int getPetsayCurrentPosition() {
		return petsayCurrentPosition;
	}

	public static void setPetsayCurrentPosition(int petsayCurrentPosition) {
		Constant.petsayCurrentPosition = petsayCurrentPosition;
	}

	/**
	 * 设置宠物进化形态的索引
	 * 
	 * @return 0表示幼体形态 1表示进化之后的形态
	 */
	public static int getPetPosition() {
		return petPosition;
	}

	public static void setPetPosition(int petPosition) {
		Constant.petPosition = petPosition;
	}

	public static List<Pet> getPetList() {
		return petList;
	}

	public static void setPetList(List<Pet> petList) {
		Constant.petList = petList;
	}

	/**
	 * 获取蓝牙服务的管理对象
	 */
	public static BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}

	public static void setmBluetoothLeService(
			BluetoothLeService mBluetoothLeService) {
		Constant.mBluetoothLeService = mBluetoothLeService;
	}

	/**
	 * Holds Pettype objects, separate from petList, which holds Pet objects; both are stored by
	 * reference.
	 */
	private static List<Pettype> petLists = null;

	public static List<Pettype> getPetLists() {
		return petLists;
	}

	public static void setPetLists(List<Pettype> petLists) {
		Constant.petLists = petLists;
	}

	// 狗的窝
	public static dog getDogs() {
		return dogs;
	}

	public static void setDogs(dog dogs) {
		Constant.dogs = dogs;
	}

	/**
	 * Public and also wrapped by isWXsuccess and setWXsuccess, so either route changes the same
	 * flag.
	 */
	public static boolean WXsuccess = false;

	public static boolean isWXsuccess() {
		return WXsuccess;
	}

	public static void setWXsuccess(boolean wXsuccess) {
		WXsuccess = wXsuccess;
	}

	private static boolean isPublish = false;// 判断是与否持发表

	public static boolean isPublish() {
		return isPublish;
	}

	public static void setPublish(boolean isPublish) {
		Constant.isPublish = isPublish;
	}

	/**
	 * fileNameList and pathList have no initializer, so both stay null until their setters run.
	 */
	private static List<String> fileNameList;

	public static List<String> getFileNameList() {
		return fileNameList;
	}

	public static void setFileNameList(List<String> fileNameList) {
		Constant.fileNameList = fileNameList;
	}

	private static List<String> pathList;

	public static List<String> getPathList() {
		return pathList;
	}

	public static void setPathList(List<String> pathList) {
		Constant.pathList = pathList;
	}

	// 微信分享需要的参数
	private static String mcontext;

	/**
	 * mcontext, mtitle and mediaType have no initializer and stay null until set.
	 */
	public static String getMcontext() {
		return mcontext;
	}

	public static void setMcontext(String mcontext) {
		Constant.mcontext = mcontext;
	}

	private static String mtitle;

	public static String getMtitle() {
		return mtitle;
	}

	public static void setMtitle(String mtitle) {
		Constant.mtitle = mtitle;
	}

	private static String mediaType;

	public static String getMediaType() {
		return mediaType;
	}

	public static void setMediaType(String mediaType) {
		Constant.mediaType = mediaType;
	}

	// 用户登陆信息需要的参数

	private static User user = new User();

	/**
	 * Starts as a new User rather than null, so the field setters below can run before any setUser
	 * call.
	 */
	public static User getUser() {
		return user;
	}

	/**
	 * Replaces the held object; references obtained earlier from getUser keep pointing at the old
	 * User.
	 */
	public static void setUser(User user) {
		Constant.user = user;
	}

	/**
	 * Writes into the current User in place; it does not touch the static NICKNAME field.
	 */
	public static void setUserName(String name) {
		user.setNickname(name);
	}

	public static void setUserSex(String sex) {
		user.setSex(sex);
	}

	public static void setUserPass(String pass) {
		user.setPass(pass);
	}

	public static void setUserImage(String image) {
		user.setIcon(image);
	}

	/**
	 * NICKNAME and SEX are public statics independent of the User object, so setUserName and
	 * setUserSex leave them unchanged.
	 */
	public static String getNICKNAME() {
		return NICKNAME;
	}

	public static void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}

	public static String getSEX() {
		return SEX;
	}

	/**
	 * Returns the array itself, so a caller that writes an element changes it for every caller.
	 */
	public static int[] getImags() {
		return imags;
	}

	/**
	 * Unlike the other setters this one is an instance method, so calling it needs a Constant
	 * object even though it writes the static field.
	 */
	public void setImags(int[] imags) {
		Constant.imags = imags;
	}

	public static void setSEX(String sEX) {
		SEX = sEX;
	}

	public static String SEX = "男";

	public static String NICKNAME = "昵称";

	/**
	 * Holds 69 drawable ids, so valid indices run from 0 to 68; position does not follow the
	 * number in the resource name, for example index 8 is dbt09 and index 9 is d9.
	 */
	private static int[] imags = { R.drawable.d1, R.drawable.d2,
			R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6,
			R.drawable.d7, R.drawable.d8, R.drawable.dbt09, R.drawable.d9,
			R.drawable.d10, R.drawable.d11, R.drawable.d12, R.drawable.d13,
			R.drawable.d14, R.drawable.d15, R.drawable.d16, R.drawable.d17,
			R.drawable.d18, R.drawable.d19, R.drawable.d20, R.drawable.d21,
			R.drawable.d22, R.drawable.d23, R.drawable.d24, R.drawable.d25,
			R.drawable.d26, R.drawable.d27, R.drawable.d28, R.drawable.d29,
			R.drawable.d30, R.drawable.dn31, R.drawable.d31, R.drawable.d32,
			R.drawable.d33, R.drawable.d34, R.drawable.d35, R.drawable.d36,
			R.drawable.dn38, R.drawable.d37, R.drawable.d38, R.drawable.d39,
			R.drawable.d40, R.drawable.d41, R.drawable.d42, R.drawable.d43,
			R.drawable.d44, R.drawable.d45, R.drawable.d46, R.drawable.d47,
			R.drawable.d48, R.drawable.d49, R.drawable.dn52, R.drawable.d50,
			R.drawable.d51, R.drawable.d52, R.drawable.d53, R.drawable.d54,
			R.drawable.d55, R.drawable.dn59, R.drawable.d56, R.drawable.dn61,
			R.drawable.d57, R.drawable.d58, R.drawable.d59, R.drawable.d60,
			R.drawable.d61, R.drawable.d62, R.drawable.d63 };
}
