/*
 * Startup code for the app. It prepares working directories on external storage, initialises the
 * ConfigManager singleton, fills the AFConf returned by getConf, then sets up the wrapper, push
 * registration and the recommendation SDK. The directory fields are static so other code can read
 * them. If the SD card check fails they stay null, and ConfigManager and AFConf receive null
 * paths.
 */
package com.torrilin.videonews;

import android.content.Context;

import com.torrilin.app.AFApp;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.app.AFConf;
import com.torrilin.recommend.RecSDK;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.FileUtils;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

public class VideoApp extends AFApp
{

	public static String rootPath;
	public static String tmpDir;
	public static String imageCacheDir;
	public static String wallpaperDir;
	/**
	 * Replaced by a fresh instance in init. Until onCreate runs, getConf returns this empty one.
	 */
	AFConf conf = new AFConf();
	
	@Override
	public void onCreate() {
	    // AFApp's own setup runs before this app's init.
	    super.onCreate();
	    init();
	}
	
	private void init()
	{
		if (DeviceUtils.isSDCardOk())
		{
			FileUtils fUtils = new FileUtils();
			rootPath = FileUtils.getSDPATH()+AppConstants.Dir;
			AFLog.d("rootpath:"+rootPath);
			tmpDir = rootPath + File.separator + "tmp";
			imageCacheDir = rootPath + File.separator + "cache";
			wallpaperDir = rootPath + File.separator + "download";
			if(!FileUtils.isFileExist(rootPath))
			{
				fUtils.createSDDir(rootPath);
			}
			// An existing tmp directory is emptied on every start, while the cache and download
			// directories keep their files.
			if(!FileUtils.isFileExist(tmpDir))
			{
				fUtils.createSDDir(tmpDir);
			}else
			{
				FileUtils.delAllFile(tmpDir);
			}
			
			if(!FileUtils.isFileExist(imageCacheDir))
			{
				fUtils.createSDDir(imageCacheDir);
			}
			if(!FileUtils.isFileExist(wallpaperDir))
			{
				fUtils.createSDDir(wallpaperDir);
			}
		}
		

		// Runs after the directories are set, so it receives the final rootPath, or null without
		// an SD card.
		ConfigManager.GetInstance().Init(
				this,
				AppConstants.AppId,
				AppConstants.AppNameNoSpace,
				rootPath,
				AppConstants.URLRoot,
				AppConstants.ConfigRoot,
				AppConstants.Market,
				AppConstants.SETTING_INFOS,
				null);
		
		conf = new AFConf();
		conf.TmpDir = tmpDir;
		conf.CacheDir = imageCacheDir;
		conf.WallpaperDir = wallpaperDir;
		conf.Cat = 0;
		conf.AppId = AppConstants.AppId;
		conf.FacebookId = AppConstants.FacebookId;
		// These are resource ids, not strings.
		conf.AppName = R.string.app_name;
		conf.AppIcon = R.drawable.ic_launcher;
		conf.AppHttpUrl = AppConstants.AppHttpUrl;
		conf.AppUrl = AppConstants.AppUrl;
		conf.MyAdId = AppConstants.MY_AD_ID;
		conf.AppNameNoSpace = AppConstants.AppNameNoSpace;
		conf.RootUrl= AppConstants.URLRoot;
		conf.colNum = 1;
		// The string resource is formatted with the app name and the store URL.
		conf.ShareMsg = getResources().getString(R.string.app_share_msg,AppConstants.AppNameNoSpace, AppConstants.AppHttpUrl);
		conf.TrackId = AppConstants.TrackId;
		// Runs only after every conf field is filled.
		AFAppWrapper.init(this);
		Context mContext = getApplicationContext();
		// The device UID from DeviceUtils serves as the push account id, the same id UrlParams
		// sends.
		String pushid = DeviceUtils.getUID(mContext);
		XGPushManager.registerPush(mContext, pushid);
		RecSDK.init(getApplicationContext(), "123", "12");
	}
	
	/**
	 * Returns the AFConf that init filled in.
	 */
	@Override
	public AFConf getConf() {
		return conf;
	}

}
