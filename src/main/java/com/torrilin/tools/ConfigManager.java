/*
 * Holds app-wide configuration in one lazily created shared instance: app id, name, storage
 * directory, server roots, market code, the preferences file name and the current ad settings.
 * Init fills every field and must run before the getters, since the settings name feeds every
 * preferences read here and in PopService. Ad settings are kept in memory and mirrored to four
 * preference keys by setmAdInfo, and read back by loadAdInfo.
 */
package com.torrilin.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.torrilin.statistic.AFAppAdInfo;

import java.io.File;

public class ConfigManager
{
	private String					mAppID;
	private String					mAppName;
	private String					mDir;
	private String					mRootURL;
	private String					mConfigRoot;
	private String					mSetting;
	private int						mMarket;
	private AFAppAdInfo	mAdInfo;
	private Application		appInstance;

	private static ConfigManager	instance	= null;

	public static ConfigManager GetInstance()
	{
		if (instance == null)
		{
			instance = new ConfigManager();
		}

		return instance;
	}

	/**
	 * Always returns true. When no ad ids were saved earlier, a default is built with the banner
	 * enabled and defAdId as banner id, then persisted so later launches load it.
	 */
	public boolean Init(Application application, String id, String appName, String dir, String rootURL, String configRootURL, int market, String setting,
					String defAdId)
	{
		mAppID = id;
		mAppName = appName;
		mDir = dir;
		mRootURL = rootURL;
		mConfigRoot = configRootURL;
		mMarket = market;
		mSetting = setting;
		appInstance = application;

		if (!loadAdInfo(application.getApplicationContext()))
		{
			AFAppAdInfo adInfo = new AFAppAdInfo();
			adInfo.setEnableBanner(true);
			adInfo.setBannerAdId(defAdId);
			setmAdInfo(application.getApplicationContext(), adInfo);
		}
		return true;
	}

	public Application getAppInstance()
	{
		return appInstance;
	}

	public void setAppInstance(Application appInstance)
	{
		this.appInstance = appInstance;
	}

	public String getDir()
	{
		return mDir;
	}

	public String GetAppID()
	{
		return mAppID;
	}

	public String getRootURL()
	{
		return mRootURL;
	}

	public String getSetting()
	{
		return mSetting;
	}

	public String getConfigRoot()
	{
		return mConfigRoot;
	}

	/**
	 * Joins the base directory with "cache" using the platform separator, e.g. "x" gives "x/cache"
	 * on Android.
	 */
	public String GetCacheDir()
	{
		return mDir + File.separator + "cache";
	}

	public String GetTmpDir()
	{
		return mDir + File.separator + "tmp";
	}

	public int GetMarket()
	{
		return mMarket;
	}

	public String GetAppNameNoSpace()
	{
		return mAppName;
	}

	public AFAppAdInfo getmAdInfo()
	{
		return mAdInfo;
	}

	/**
	 * A null argument changes nothing, in memory or on disk; otherwise the object is stored and
	 * its four values are written.
	 */
	public void setmAdInfo(Context context, AFAppAdInfo mAdInfo)
	{
		if (mAdInfo != null)
		{
			this.mAdInfo = mAdInfo;
			SharedPreferences settings = context.getSharedPreferences(mSetting, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString("bannerId", mAdInfo.getBannerAdId());
			editor.putString("interId", mAdInfo.getInterAdId());
			editor.putBoolean("enableBanner", mAdInfo.isEnableBanner());
			editor.putBoolean("enableInter", mAdInfo.isEnableInter());
			editor.commit();
		}
	}

	/**
	 * Always replaces mAdInfo with a new object, even when nothing is stored. Returns true if
	 * either id key exists; a missing id reads as "0" and missing flags as false.
	 */
	public boolean loadAdInfo(Context context)
	{
		boolean preload_data = false;
		mAdInfo = new AFAppAdInfo();
		SharedPreferences settings = context.getSharedPreferences(mSetting, Context.MODE_PRIVATE);
		if (settings.contains("bannerId") || settings.contains("interId"))
		{
			mAdInfo.setBannerAdId(settings.getString("bannerId", "0"));
			mAdInfo.setInterAdId(settings.getString("interId", "0"));
			mAdInfo.setEnableBanner(settings.getBoolean("enableBanner", false));
			mAdInfo.setEnableInter(settings.getBoolean("enableInter", false));
			preload_data = true;
		}
		return preload_data;
	}
}
