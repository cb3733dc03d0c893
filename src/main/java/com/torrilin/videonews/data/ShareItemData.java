/*
 * Describes one entry of the share menu: an icon drawable, a localized title and a name that tells
 * entries apart. getAllShare builds the whole menu in order. The first four entries are social
 * platforms whose names come from the ShareSDK platform classes, and the last four are local
 * actions named by plain strings.
 */
package com.torrilin.videonews.data;

import android.content.Context;
import android.content.res.Resources;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrilin.network.AFData;
import com.torrilin.videonews.R;

import java.util.ArrayList;
import java.util.List;

public class ShareItemData extends AFData {
    private int icon;
    private String title;
    private String name;
    
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ShareItemData(int icon, String title, String name) {
        this.icon = icon;
        this.title = title;
        this.name = name;
    }

    /**
     * Builds a new list on each call and reads titles from the context's resources, so they follow
     * its current locale. List positions follow the add calls, so inserting an entry moves every
     * later one down by one.
     */
    public static List<ShareItemData> getAllShare(Context context) {
        Resources resources = context.getResources();
        List<ShareItemData> rtn = new ArrayList<ShareItemData>();
        rtn.add(new ShareItemData(R.drawable.sina, resources.getString(R.string.share_sina), SinaWeibo.NAME));
        rtn.add(new ShareItemData(R.drawable.wechat, resources.getString(R.string.share_wechat), Wechat.NAME));
        rtn.add(new ShareItemData(R.drawable.wechat_friend, resources.getString(R.string.share_wechat_friend), WechatMoments.NAME));
        rtn.add(new ShareItemData(R.drawable.qzone, resources.getString(R.string.share_qzone), QZone.NAME));
        // From here on the name is a plain string rather than a platform constant.
        rtn.add(new ShareItemData(R.drawable.share_fav, resources.getString(R.string.fav), "FAV"));
        rtn.add(new ShareItemData(R.drawable.share_download, resources.getString(R.string.download), "DOWNLOAD"));
        rtn.add(new ShareItemData(R.drawable.share_report, resources.getString(R.string.report), "REPORT"));
        rtn.add(new ShareItemData(R.drawable.share_more, resources.getString(R.string.share_more), "MORE"));
        return rtn;
    }
}
