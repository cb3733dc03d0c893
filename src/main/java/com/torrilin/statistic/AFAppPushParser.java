/*
 * Maps one push entry to AFAppPush.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;

import org.json.JSONObject;

public class AFAppPushParser extends AFJSONParser
{
    /**
     * optString gives an empty string for a missing key, so absent fields never throw here and
     * every call returns a new entry.
     */
    @Override
    public AFData parser(JSONObject obj) {
        AFAppPush entry = new AFAppPush();
        entry.setIcon(obj.optString("push_icon"));
        entry.setDesc(obj.optString("push_desc"));
        entry.setTitle(obj.optString("push_title"));
        entry.setUrl(obj.optString("push_app_url"));
        entry.setAppId(obj.optString("push_app_id"));

        object = entry;

        return object;
    }
}
