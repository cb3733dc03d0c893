/*
 * Builds, once per process, a query string describing the app and device, which RecManager appends
 * to every request. The Context from the first call decides the result, and later calls return the
 * cached string whatever Context they pass.
 */
package com.torrilin.recommend.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torrilin.tools.DeviceUtils;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlParams {

    private static String appParams;

    /**
     * 返回系统参数列表
     */
    public static String getAppParams(Context mCtx){
        if(appParams == null){
            initAppParams(mCtx);
        }
        return appParams;
    }

    private static void initAppParams(Context mCtx){
        // The same device uid is sent three times, as ida, deviceid and openudid.
        String deviceId = DeviceUtils.getUID(mCtx);

        //获取packageManager
        PackageManager pm = mCtx.getPackageManager();

        //获取当前应用的包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(mCtx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to version code 0 when the package lookup fails.
        int versionCode = packageInfo != null ? packageInfo.versionCode : 0;

        String lang = Locale.getDefault().getLanguage();

        String appParam = "app="+ packageInfo.packageName;
        String v = "&v="+ versionCode;
        String idaParam = "&ida="+ deviceId;
        String langParam = "&lang="+lang;

        // Single-argument URLEncoder uses the platform default charset and turns spaces into plus
        // signs, so a model "A B 1" is sent as A+B+1.
        String model = URLEncoder.encode(Build.MODEL);
        String modelParam = "&model="+model;

        String osv = "&osv="+ Build.VERSION.SDK_INT;

        String deviceid = "&deviceid="+ deviceId;
        String ouid = "&openudid="+ deviceId;

        // These are fixed values, the same on every device.
        String otherParams = "&phonetype=android&osn=android&macaddr=NA" +ouid+ "&tz=8&jb="+"0"+"&as="+"0"+"&mobclix="+"0";

        // The result looks like
        // app=<package>&v=12&ida=<uid>&lang=en&model=...&osv=30&deviceid=<uid>&phonetype=android...,
        // with no leading ampersand.
        appParams = appParam + v + idaParam + langParam + modelParam + osv + deviceid + otherParams;
    }
}
