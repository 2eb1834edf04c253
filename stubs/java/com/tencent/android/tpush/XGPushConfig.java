/*
 * Stand-in for the XG push SDK's settings (push is a server: it is not rebuilt here).
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }
}
