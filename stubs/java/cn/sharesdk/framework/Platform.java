/*
 * Stand-in for ShareSDK's Platform, which no registry serves: share() keeps the params
 * (getShareParams) and at once reports onComplete(this, ACTION_SHARE, {"name", "url"}) to the
 * listener.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams shareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shareParams = params;
        Log.i("ShareSDK", "share to " + name + ": " + params.getTitle() + " " + params.getUrl());
        // Without a listener the share is only recorded; unlike ShareSDK, which can report
        // failures and cancels, this stub never calls onError or onCancel.
        if (listener != null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("name", name);
            result.put("url", params.getUrl());
            listener.onComplete(this, ACTION_SHARE, result);
        }
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private int shareType;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    }
}
