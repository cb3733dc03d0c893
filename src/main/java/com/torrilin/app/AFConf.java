/*
 * Plain holder of app settings: identifiers, share text, URLs, cache and temp directories, and
 * display options. Callers read and write the public fields directly.
 */
package com.torrilin.app;

public class AFConf {
	public int AppName;
	public String AppNameNoSpace = null;
	public String AppId = null;
	public String ShareMsg = null;
	public int Cat;
	public String AppHttpUrl = null;
	public String CacheDir = null;
	public String TmpDir = null;
	public String TrackId = null;
	public String MyAdId = null;
	public String RootUrl = null;
	public String AppUrl = null;
	public String FacebookId = null;
	public String WallpaperDir = null;
	public int AppIcon = 0;
	public int launchType = 0;
	/**
	 * Defaults to 2. Every other int field starts at 0.
	 */
	public int colNum = 2;
	public boolean autoWallpaper = false;
	public int homeTab = 0;
	public boolean isDownloadGalary = true;

}
