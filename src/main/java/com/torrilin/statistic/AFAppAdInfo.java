/*
 * Holds the ad settings from the config reply: the banner and inter ad ids, a numeric platform
 * code and an on/off switch for each ad kind. AFAppAdInfoParser fills it from the ad_info object.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;

public class AFAppAdInfo extends AFData
{
    private String interAdId;
    private String bannerAdId;
    private int platform;

    /**
     * True only when the reply's enable_banner was exactly 1. enableInter follows enable_inter in
     * the same way.
     */
    private boolean enableBanner;
    private boolean enableInter;


    public String getBannerAdId() {
        return bannerAdId;
    }

    public void setBannerAdId(String mAdId) {
        this.bannerAdId = mAdId;
    }

    public String getInterAdId() {
        return interAdId;
    }

    public void setInterAdId(String mInterAdId) {
        this.interAdId = mInterAdId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int mPlatform) {
        this.platform = mPlatform;
    }

    public boolean isEnableInter() {
        return enableInter;
    }

    public void setEnableInter(boolean enableInter) {
        this.enableInter = enableInter;
    }

    public boolean isEnableBanner() {
        return enableBanner;
    }

    public void setEnableBanner(boolean enableBanner) {
        this.enableBanner = enableBanner;
    }
}
