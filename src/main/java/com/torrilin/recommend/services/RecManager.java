/*
 * Builds recommendation request URLs and turns the server's JSON replies into RecResponse objects.
 * A shared instance, reached through getInstance, is set up by init with the app credentials, a
 * device uid and a cached system-parameter string. getFeed and getRelated then format a URL from
 * those values and a RecParameter, append the system parameters, and hand it to
 * loadDataFromServer. That method fetches through HttpUtils and decodes with Gson.
 */
package com.torrilin.recommend.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torrilin.recommend.data.RecItemType;
import com.torrilin.recommend.data.RecParameter;
import com.torrilin.recommend.data.RecResponse;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.HttpUtils;
import com.torrilin.recommend.utils.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class RecManager
{
    private String appId;
    private String token;
    private String uid;
    private String sysParams;

    /**
     * Configured so that RecItemType fields are read from integers rather than from constant
     * names.
     */
    private Gson gson;

    /**
     * Declared volatile so that threads skipping the synchronized block still see a fully
     * constructed instance.
     */
    static volatile RecManager instance;

    public RecManager() {
        gson = new GsonBuilder().registerTypeAdapter(RecItemType.class, new JsonDeserializer<RecItemType>() {
            @Override
            public RecItemType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return RecItemType.findById(json.getAsInt());
            }
        }).create();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static RecManager getInstance() {
        if (instance == null) {
            synchronized(RecManager.class) {
                if (instance == null)
                    instance = new RecManager();
            }
        }

        return instance;
    }

    /**
     * Must run before getFeed or getRelated, which both check appId and token and return null
     * without any request when either is null.
     */
    public void init(Context context, String appId_, String token_) {
        this.appId = appId_;
        this.token = token_;
        this.uid = DeviceUtils.getUID(context);
        this.sysParams = UrlParams.getAppParams(context);
    }

    public RecResponse getFeed(RecParameter parameter) {
        String url = null;
        RecResponse result = null;

        if (appId != null && token != null) {
            // kVersion is a float printed with %s, so the path segment reads 1.0 and the URL takes
            // the form root/1.0/feed?... A null type sends 0, the Mix id.
            url = String.format("%s/%s/feed?app=%s&token=%s&uid=%s&type=%d&category=%s&tag=%s&count=%d&params=%s",
                    RecConstants.kRootUrl,
                    RecConstants.kVersion,
                    appId,
                    token,
                    uid,
                    parameter.getRecType() == null ? RecItemType.RecItemTypeMix.getId() : parameter.getRecType().getId(),
                    parameter.getStringRecCategories(),
                    parameter.getStringRecTags(),
                    parameter.getCount(),
                    parameter.getParams());

            // sysParams itself begins with app=, so the query carries both the caller's app id and
            // the package name under app=.
            url = url + '&'+ sysParams;
            // the token is masked before logging
            Log.d("RecSDK", url.replace("token=" + token, "token=***"));

            result = loadDataFromServer(url);
        } else {
            Log.e("RecSDK", "appId or token haven't set for rec sdk");
        }

        return result;
    }

    public RecResponse getRelated(RecParameter parameter) {
        String url = null;
        RecResponse result = null;

        if (appId != null && token != null) {
            // Unlike the feed request, docId and title are percent-encoded with Uri.encode before
            // they go into the query.
            url = String.format("%s/%s/related?app=%s&token=%s&uid=%s&type=%d&docId=%s&title=%s&count=%d&params=%s",
                    RecConstants.kRootUrl,
                    RecConstants.kVersion,
                    appId,
                    token,
                    uid,
                    parameter.getRecType() == null ? RecItemType.RecItemTypeMix.getId() : parameter.getRecType().getId(),
                    Uri.encode(parameter.getDocId()),
                    Uri.encode(parameter.getTitle()),
                    parameter.getCount(),
                    parameter.getParams());

            url = url + '&'+ sysParams;
            // the token is masked before logging
            Log.d("RecSDK", url.replace("token=" + token, "token=***"));
            result = loadDataFromServer(url);
        } else {
            Log.e("RecSDK", "appId or token haven't set for rec sdk");
        }

        return result;
    }


    /**
     * A null reply from HttpUtils yields an empty RecResponse with status 10001. Otherwise Gson
     * maps the JSON text, where a type of 2 becomes RecItemTypeVideo and an unknown number becomes
     * Mix.
     */
    private RecResponse loadDataFromServer(String url) {
        JSONObject returnData = HttpUtils.request(url);
        RecResponse result = new RecResponse();

        if (returnData == null) {
            result.setStatus(10001);
        } else {
            result = gson.fromJson(returnData.toString(), RecResponse.class);
        }

            return result;
    }
}
