/*
 * Stand-in for the XG push SDK's manager. Push is a server and is not rebuilt here: registering
 * binds the account to a token made on this device and answers through the callback; nothing is
 * sent anywhere. Only the members the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    private static String token;
    private static String account;

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        XGPushManager.account = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void unregisterPush(Context context) {
        account = null;
    }

    /** The account bound by the last registerPush, or null after unregisterPush. */
    public static String getAccount() {
        return account;
    }
}
