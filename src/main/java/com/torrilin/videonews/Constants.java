/*
 * Collects string keys for user actions, a preference key for the push id, a paging size, and
 * names of analytics event categories and events.
 */
package com.torrilin.videonews;

public class Constants
{
	/**
	 * Action keys whose value equals their own name.
	 */
	public static final String FAV = "FAV";
	public static final String LIKE = "LIKE";
	public static final String UNLIKE = "UNLIKE";
	public static final String REPORT = "REPORT";
	public static final String MORE = "MORE";
	public static final String DOWNLOAD = "DOWNLOAD";
	/**
	 * Number of pictures fetched per load.
	 */
	public static final int PICTURE_COUNT_PER_LOAD = 6;
	public static final String PREF_PUSHID = "PREF_PUSHID";
	 public static final String EVENT_CAT_CLICK =
	     "click";
	 public static final String EVENT_CAT_DETAIL_CLICK =
	     "detail_video";
	 public static final String EVENT_CAT_SHARE =
	     "share";
	 public static final String EVENT_CAT_VIDEO =
	     "video";
	 public static final String EVENT_CAT_SET =
	     "set";
	 public static final String EVENT_CAT_REFRESH =
	     "refresh";
	 public static final String EVENT_CAT_POS =
	     "play_pos";
 
	 /**
	  * Holds the same value as EVENT_CAT_DETAIL_CLICK, so either constant produces the same
	  * category.
	  */
	 public static final String EVENT_CAT_DETAIL_VIDEO =
	     "detail_video";

	 /**
	  * Event names for the video category.
	  */
	 public static final String EVENT_VIDEO_PLAY = "video_play";	 
	 public static final String EVENT_VIDEO_FINISH = "video_finish";
	 public static final String EVENT_VIDEO_CLOSE = "video_close";
	 public static final String EVENT_VIDEO_SWITCH = "video_switch";
	 
	 /**
	  * Event names for taps in the click category.
	  */
	 public static final String EVENT_CLICK_DRAWER = "click_drawer";
	 public static final String EVENT_CLICK_SHARE = "click_share";
	 public static final String EVENT_CLICK_LIKE = "click_like";
	 public static final String EVENT_CLICK_COMMENT = "click_comment";
	 
	 /**
	  * These four detail events use the same strings as the EVENT_VIDEO_ constants. Logged events
	  * can only be told apart by the category sent with them.
	  */
	 public static final String EVENT_DETAIL_SWITCH = "video_switch";
	 public static final String EVENT_DETAIL_FINISH = "video_finish";
	 public static final String EVENT_DETAIL_CLOSE = "video_close";
	 public static final String EVENT_DETAIL_PLAY = "video_play";
	 /**
	  * Detail-screen actions use names with a detail_ prefix.
	  */
	 public static final String EVENT_DETAIL_CLICK_UNLIKE = "detail_click_unlike";
	 public static final String EVENT_DETAIL_CLICK_LIKE = "detail_click_like";
	 public static final String EVENT_DETAIL_CLICK_RECOMMEND = "detail_click_recommend";
	 public static final String EVENT_DETAIL_CLICK_SHARE = "detail_click_share";
	 
	 /**
	  * Pull-to-refresh events; tail and top presumably stand for the two ends of the list.
	  */
	 public static final String EVENT_REFRESH_TAIL = "refresh_tail";
	 public static final String EVENT_REFRESH_TOP = "refresh_top";
	 
	 /**
	  * Settings-screen events, written in CamelCase unlike the other event names.
	  */
	 public static final String EVENT_SET_CHECK_VERSION = "CheckVersion";
	 public static final String EVENT_SET_VIEW_VERSION = "ViewVersion";
	 public static final String EVENT_SET_REVIEW = "Review";
	 public static final String EVENT_SET_ABOUT_US = "AboutUs";
}
