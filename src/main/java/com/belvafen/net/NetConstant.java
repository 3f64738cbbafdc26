/*
 * All addresses are public and not final, so a value changed at run time is seen by every later
 * reader; HttpHelper builds each request address as ROOTURLAPI followed by the interface name,
 * such as ROOTURLAPI plus "user".
 */
package com.belvafen.net;

/**
 * 服务器地址
 */
public class NetConstant {
	// 上传文件目录，上传的文件在 ROOTURL + 文件名
	public static String ROOTURL = "http://media.example:8080/PelriraCenter/files/";
	// 旧服务器和测试服务器的文件目录，只用来去掉前缀
	public static String ROOTURL_OLD = "http://oldmedia.example:8080/PelriraCenter/files/";
	public static String ROOTURLTEST = "http://test.example:8080/PelriraCenter/files/";
	// 网页根目录（设置页面）
	public static String ROOTURLSS = "http://web.example:8080/";
	// 遛狗分享页面
	public static String WALKSHARE = "http://web.example:8080/share/walk.html?";
	// 寻狗分享页面
	public static String LOSTSHARE = "http://web.example:8080/share/lost.html?id=";
	// 接口地址
	public static String ROOTURLAPI = "http://api.example:8080/PelriraCenter/api/";
}
