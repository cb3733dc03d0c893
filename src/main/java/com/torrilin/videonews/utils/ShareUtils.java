/*
 * Builds and sends one share through the ShareSDK platform picked by name, and hands the result to
 * the caller's listener. The SDK is initialised with the application context before the platform
 * lookup. Sina Weibo gets the app name wrapped as a hashtag title with the video title as text,
 * while other platforms get the video title as title and the app name plus tagline as text.
 */
package com.torrilin.videonews.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.torrilin.data.AFVideoData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.R;

public class ShareUtils {

    private static boolean init = false;
    public static void share(Context context, String name, AFVideoData afVideoData, PlatformActionListener platformActionListener){
        if(!init){
            ShareSDK.initSDK(context.getApplicationContext());
        }
        // The name must match a ShareSDK platform name, since the same value also becomes the
        // utm_source of the link.
        Platform platform = ShareSDK.getPlatform(context, name);
        platform.setPlatformActionListener(platformActionListener);
        Platform.ShareParams sp = new Platform.ShareParams();

        if(SinaWeibo.NAME.equals(name)){
            sp.setTitle("#"+context.getResources().getString(R.string.app_name)+"#");
            sp.setText(afVideoData.getTitle());
        }else {
            sp.setTitle(afVideoData.getTitle());
            sp.setText(context.getResources().getString(R.string.app_name)+"——个性化短视频推荐");
        }


        String uid = DeviceUtils.getUID(context);
        String videoid = afVideoData.getId()+"";
        String media = "android_share";
        // The link carries the video id, this device's UID, the platform name and a millisecond
        // timestamp, so each share produces a distinct URL.
        String url = "http://share-host.example/videonews/"+"share/play.php?id="+videoid+"&from="+uid+"&utm_source="+name+"&utm_campaign="+media+"&ts="+System.currentTimeMillis();
        sp.setTitleUrl(url); //标题的超链接
        sp.setShareType(6);

        sp.setImageUrl(afVideoData.getThumbUrl());
        sp.setUrl(url);
        // Title link, page link and thumbnail are all set, so platforms that read different fields
        // each get one.
        sp.setSite(context.getResources().getString(R.string.app_name));
        sp.setSiteUrl("http://share-host.example/videonews/");
        platform.share(sp);

    }
}
