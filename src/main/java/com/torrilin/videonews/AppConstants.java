/*
 * Holds app-wide constants: identifiers, store links, server roots, the preference file name,
 * tracking and ad ids, and tab labels. VideoApp copies most of them into ConfigManager and AFConf.
 */
package com.torrilin.videonews;

public class AppConstants
{
	public static final String 		dbName = "video_db";
	public static final String AppId = "com.torrilin.videonews";
	public static final String Dir =".video";
	/**
	 * The config and API roots can each be overridden by a JVM system property. The property is
	 * read once, when the class is initialised; otherwise the built-in default is used.
	 */
	public static final String ConfigRoot = System.getProperty("videonews.configRoot", "http://www.appvendor.example/config/");
	public static final String AppUrl = "market://details?id=com.torrilin.videonews";
	public static final String AppHttpUrl = "https://market.android.com/details?id=com.torrilin.videonews";
	public static final String URLRoot = System.getProperty("videonews.urlRoot", "http://api-host.example/videonews/api/");
	public static final String SETTING_INFOS = "videonews_setting";
	public static final String MY_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Null is copied as-is into AFConf.FacebookId.
	 */
	public static final String FacebookId = null;
	public static final String AppName = "VideoNews";
	public static final String AppNameNoSpace = "VideoNews";
	public static final String HOSTNAME = "http://api-host.example/videonews/";
	public static final String TrackId = "UA-XXXXXXXX-X";
	/**
	 * Tab label texts are written as Unicode escapes.
	 */
	public static final String TAG_FEATURE = "\u7cbe\u9009";
	public static final String TAG_HISTORY = "\u5386\u53f2";
	public static final String TAG_FAV = "\u6536\u85cf";
	public static final String TAG_DOWNLOAD = "\u79bb\u7ebf\u89c2\u770b";
	public static final int VERSION = 1;
	/**
	 * Passed as an int to ConfigManager.Init.
	 */
	public static final int Market = 2;
}
