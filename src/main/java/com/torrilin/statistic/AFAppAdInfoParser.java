/*
 * Reads an ad_info JSON object into AFAppAdInfo.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;
import com.torrilin.tools.AFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AFAppAdInfoParser extends AFJSONParser
{
    /**
     * All five keys are required, because getString and getInt throw on a missing key. The
     * inherited object is then returned, which is null on a fresh parser and the last good result
     * on a reused one.
     */
    @Override
    public AFData parser(JSONObject jsonObj) {
        try
        {
            AFAppAdInfo entry = new AFAppAdInfo();
            entry.setBannerAdId(jsonObj.getString("banner_ad_id"));
            entry.setInterAdId(jsonObj.getString("inter_ad_id"));
            entry.setPlatform(jsonObj.getInt("ad_platform"));
            entry.setEnableBanner(jsonObj.getInt("enable_banner") == 1);
            entry.setEnableInter(jsonObj.getInt("enable_inter") == 1);

            // Assigned only after every field has been read, so a half-filled entry is never
            // returned.
            object=entry;

        } catch (JSONException e) {
            e.printStackTrace();
            AFLog.e("fail ");
        }

        return object;
    }
}
