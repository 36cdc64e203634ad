/*
 * Static holder of server addresses, app constants and a key string that the rest of the app reads
 * directly.
 */
package com.qf.mybf.ui.model;

public class Config {


	public static String IM_SERVER = "http://webim.chat-host.example";
	public static String URL_SERVER = "https://api.app-host.example";
	

	/**
	 * Built once when the class loads, so reassigning URL_SERVER later leaves BASE_URL unchanged.
	 */
	public static String BASE_URL = URL_SERVER + "/appRoute/route";
	public static String newAppVer = "1";
    public static String ADVERT_APPID = "";
    public static String ADVERT_ADSENSEID = "";
	public static final String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.qf.mybf";
	public static final String SHARE_URL = "http://share.promo-host.example/jieshao.jsp?union_id=";
	public static final String KAN_URL = "https://watch.partner-host.example";
	public static final String Aes_Key = "YOUR_AES_KEY";

	
}
