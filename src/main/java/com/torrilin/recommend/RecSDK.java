/*
 * Static entry point that forwards every call to the shared RecManager. init must run first,
 * because until appId and token are set, refresh and related log an error and return null.
 */
package com.torrilin.recommend;

import android.content.Context;

import com.torrilin.recommend.data.RecParameter;
import com.torrilin.recommend.data.RecResponse;
import com.torrilin.recommend.services.RecManager;

public class RecSDK
{
    public static void init(Context context, String appId, String token) {
        RecManager.getInstance().init(context, appId, token);
    }

    public static RecResponse refresh(RecParameter parameter) {
        return RecManager.getInstance().getFeed(parameter);
    }

    public static RecResponse related(RecParameter parameter) {
        return RecManager.getInstance().getRelated(parameter);
    }
}
