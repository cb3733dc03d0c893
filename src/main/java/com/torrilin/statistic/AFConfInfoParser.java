/*
 * Parses the full config reply into AFConfInfo and hands the push, new_version and ad_info
 * sections to their own parsers.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;
import com.torrilin.tools.AFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AFConfInfoParser extends AFJSONParser
{
    @Override
    public AFData parser(JSONObject jsonObj) {
        try
        {
            AFConfInfo  config = new AFConfInfo();

            // Only status 0 builds a result. Any other status, or a missing status or update key,
            // returns the inherited object unchanged, which is null on a fresh parser.
            int status = jsonObj.getInt("status");
            if (status == 0) {
                if (jsonObj.has("push")) {
                    JSONObject pushObj = jsonObj.getJSONObject("push");
                    AFData pushData = (new AFAppPushWrapParser()).parser(pushObj);
                    config.setAppPushInfos(pushData);
                }

                // An update value of 1 sets the flag to true even when new_version is missing. Any
                // other value sets it to false and skips new_version.
                int update = jsonObj.getInt("update");
                if (update == 1) {
                    if (jsonObj.has("new_version")) {
                        JSONObject versionObj = jsonObj.getJSONObject("new_version");
                        AFData data = (new AFVersionInfoParser()).parser(versionObj);
                        config.setVersionInfo((AFVersionInfo)data);
                    }

                    config.setUpdate(true);
                } else {
                    config.setUpdate(false);
                }

                if (jsonObj.has("ad_info")) {
                    JSONObject adInfoObj = jsonObj.getJSONObject("ad_info");
                    // AFAppAdInfoParser catches its own errors, so a bad ad_info leaves adInfo
                    // null instead of failing the whole config.
                    AFData data = (new AFAppAdInfoParser()).parser(adInfoObj);
                    config.setAdInfo((AFAppAdInfo) data);
                }

                // Stored last, so an exception partway through discards the partly built config.
                object = config;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AFLog.e("fail ");
        }

        return object;
    }
}
