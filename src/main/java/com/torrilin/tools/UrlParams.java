/*
 * Builds a query string that describes the app and device. It covers the package, version code,
 * language, model, SDK level and device id. The string is built on the first call and cached in a
 * static field, so later calls reuse the value from the first Context.
 */
package com.torrilin.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlParams {

	/**
	 * Stays null until getAppParams first runs initAppParams.
	 */
	private static String appParams = null;
	public static String getAppParams(Context context) {
		if (appParams == null) {
			initAppParams(context);
		}
		return appParams;
	}

	private static void initAppParams(Context context) {
		String deviceID = DeviceUtils.getUID(context);
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, the version code stays 0.
		int v = 0;
		if (packageInfo != null) {
			v = packageInfo.versionCode;
		}
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String app = "app=" + packageInfo.packageName;
		String vStr = "&v="+v;
		String ida = "&ida="+deviceID;
		String langStr = "&lang=" + lang;
		// The model is URL-encoded because it can contain spaces or other characters reserved in a
		// query string.
		String model = "&model=" + URLEncoder.encode(Build.MODEL);
		String osv = "&osv=" + Build.VERSION.SDK_INT;
		String deviceid = "&deviceid=" + deviceID;
		String openudid = "&openudid=" + deviceID;
		// Parameters are appended in a fixed order. The same device id goes out three times, under
		// ida, deviceid and openudid.
		StringBuffer s = new StringBuffer();
		s.append(app);
		s.append(vStr);
		s.append(ida);
		s.append(langStr);
		s.append(model);
		s.append(osv);
		s.append(deviceid);
		// These values are constant and are sent the same way on every device.
		s.append("&phonetype=android&osn=android&macaddr=NA");
		s.append(openudid);
		s.append("&tz=8&jb=0&as=0&mobclix=0");
		appParams = s.toString();
	}
}
