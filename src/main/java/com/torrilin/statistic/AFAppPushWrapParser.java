/*
 * Turns the push object's data array into an AFAppPushWrap list together with a count.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AFAppPushWrapParser extends AFJSONParser
{
    @Override
    public AFData parser(JSONObject jsonObj) {
        AFAppPushWrap pushWrap = new AFAppPushWrap();

        // A missing or non-array data key leaves the list empty and totalNum at 0.
        JSONArray array = jsonObj.optJSONArray("data");
        int totalNum = 0;
        JSONObject item;

        for (int i = 0; array != null && i < array.length(); i++) {
            item = array.optJSONObject(i);
            AFData pushData = (new AFAppPushParser()).parser(item);

            if (pushData != null) {
                pushWrap.getAppPushList().add((AFAppPush)pushData);
                // totalNum counts only the entries added here, so three array elements give 3.
                totalNum++;
            }
        }

        pushWrap.setTotalNum(totalNum);

        return pushWrap;
    }
}
