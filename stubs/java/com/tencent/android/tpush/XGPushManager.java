/*
 * Stand-in for Tencent's XG push SDK, which no registry serves: registerPush only logs and keeps
 * the account (getRegisteredAccount); there is no push server.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
    private static String account;

    public static void registerPush(Context context, String account) {
        XGPushManager.account = account;
        Log.i("XGPush", "registerPush " + account);
    }

    public static String getRegisteredAccount() {
        return account;
    }
}
