/*
 * Reports user actions on a video to the server by sending a request to feedback.php under the
 * configured root URL. The request carries the video id, an action name, any action-specific
 * values and the shared app parameters from UrlParams. Each method returns only after
 * HttpUtils.request hands back the parsed JSON reply, so callers such as ActionUtils run them off
 * the main thread. Every method maps the reply the same way: if the reply is present, reports
 * status 0 and has a data field, the result is status 0 with the value read from data; otherwise
 * it is status -1.
 */
package com.torrilin.videonews.services;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torrilin.app.AFAppWrapper;
import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.UrlParams;
import com.torrilin.videonews.data.ActionResponseData;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActionManager {

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    private static ActionManager instance;

    /**
     * For id 42 the request is feedback.php?vid=42&action=like& followed by the app parameters.
     * The id is inserted as given, without encoding.
     */
    public ActionResponseData like(String id) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        TelephonyManager tm = (TelephonyManager)AFAppWrapper.getInstance().getApp().getSystemService(Context.TELEPHONY_SERVICE);
        String url = rootUrl + "feedback.php?vid=" + id + "&action=like" + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        // optInt treats a missing status as 0, so a reply that lacks status but has data counts as
        // success. A missing value inside data gives 0.
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;
    }
    
    /**
     * Same request and reply mapping as like, with action=unlike.
     */
    public ActionResponseData unlike(String id) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String url = rootUrl + "feedback.php?vid=" + id + "&action=unlike" + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;
    }
    
    /**
     * Sends the comment text along with the reply value, which goes into the reply parameter
     * unchanged.
     */
    public ActionResponseData comments(String id, String comment, int replyComemnt) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String encodedComment = comment;
        try {
            // The text is URL-encoded so that spaces and ampersands stay inside the parameter; for
            // example, a b&c becomes a+b%26c. A null comment is left as is, and the concatenation
            // below writes it as null.
            if (comment != null) {
                encodedComment = URLEncoder.encode(comment, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available
        }
        String url = rootUrl + "feedback.php?vid=" + id + "&action=comment" + "&reply=" + replyComemnt + "&comment=" + encodedComment
                + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
    }
    
    /**
     * Reports playback with the given start time and duration as decimal numbers and the finish
     * flag as 1 or 0, so finish true adds finish=1.
     */
    public ActionResponseData play(String id, long startTime, long duration, boolean finish) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(AFAppWrapper.getInstance().getApp().getConf().RootUrl);
        strBuilder.append("feedback.php");
        strBuilder.append("?vid=");
        strBuilder.append(id);
        strBuilder.append("&action=play");
        strBuilder.append("&startTime=");
        strBuilder.append(startTime);
        strBuilder.append("&duration=");
        strBuilder.append(duration);
        strBuilder.append("&finish=");
        strBuilder.append(finish ? 1 : 0);
        strBuilder.append("&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext()));
        JSONObject obj = HttpUtils.request(strBuilder.toString());
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
        
    }
    
    /**
     * download, fav and report differ only in the action name, and their reply is mapped as in
     * like.
     */
    public ActionResponseData download(String id) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String url = rootUrl + "feedback.php?vid=" + id + "&action=download" + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
    }
    
    /**
     * A null reply and a nonzero status both give -1 here, as in every other action.
     */
    public ActionResponseData fav(String id) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String url = rootUrl + "feedback.php?vid=" + id + "&action=fav" + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
    }
    
    public ActionResponseData report(String id) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String url = rootUrl + "feedback.php?vid=" + id + "&action=report" + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
    }
    
    /**
     * The target platform string is appended raw as the platform parameter, so a character such as
     * & in it would split the parameter.
     */
    public ActionResponseData share(String id, String to) {
        String rootUrl = AFAppWrapper.getInstance().getApp().getConf().RootUrl;
        String url = rootUrl + "feedback.php?vid=" + id + "&action=share&platform=" + to + "&" + UrlParams.getAppParams(AFAppWrapper.getInstance().getApp().getApplicationContext());
        JSONObject obj = HttpUtils.request(url);
        ActionResponseData data = new ActionResponseData();
        if (obj != null && obj.optInt("status") == 0 && obj.has("data")) {
            data.setStatus(0);
            data.setValue(obj.optJSONObject("data").optInt("value"));
        } else {
            data.setStatus(-1);
        }
        return data;    
    }
}
