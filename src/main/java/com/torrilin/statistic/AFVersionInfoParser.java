/*
 * Reads a version object into AFVersionInfo.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;
import com.torrilin.tools.AFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AFVersionInfoParser extends AFJSONParser{

	@Override
	public AFData parser(JSONObject jsonObj) {
		try {
            // optInt gives 0 for a missing status, so an object with app_id but no status counts
            // as an offer. {"status":1} yields isUpdate false.
            if (jsonObj.optInt("status") ==0 && jsonObj.has("app_id")) {
                AFVersionInfo versionInfo = new AFVersionInfo();
                versionInfo.setAppId(jsonObj.getString("app_id"));
                // The app_version_new text is stored as the description.
                versionInfo.setDesc(jsonObj.getString("app_version_new"));
                // The double is narrowed to float, so 1.25 stays exact while 1.1 becomes the
                // nearest float.
                versionInfo.setVersion((float) jsonObj.getDouble("app_version"));
                versionInfo.setVersionName(jsonObj.getString("app_version_name"));

                // If any of these keys is missing, the call throws and the catch returns the
                // inherited object instead of a partial entry. That object is null on a fresh
                // parser.
                versionInfo.setDownloadUrl(jsonObj.getString("app_download_url"));
                versionInfo.setIsUpdate(true);

                object = versionInfo;
            } else {
                AFVersionInfo versionInfo = new AFVersionInfo();
                versionInfo.setIsUpdate(false);

                object = versionInfo;
            }
		} catch (JSONException e) {
			e.printStackTrace();
			AFLog.e("fail ");
		}
		
		return object;
	}	

}
