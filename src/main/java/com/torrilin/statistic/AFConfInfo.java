/*
 * Result of a config reply: the push list, version details, ad settings and an update flag, all
 * filled by AFConfInfoParser.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;

public class AFConfInfo extends AFData
{
    AFAppPushWrap appPushInfo;
    AFVersionInfo versionInfo;
    AFAppAdInfo   adInfo;

    /**
     * Set from the reply's update key. It can be true while versionInfo is null, when new_version
     * is absent.
     */
    boolean        update;

    public AFAppPushWrap getAppPushInfo() {
        return appPushInfo;
    }

    /**
     * Takes AFData and casts it, so passing anything other than an AFAppPushWrap fails with
     * ClassCastException.
     */
    public void setAppPushInfos(AFData mPushList) {
        this.appPushInfo = (AFAppPushWrap)mPushList;
    }

    public AFVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(AFVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public AFAppAdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AFAppAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
