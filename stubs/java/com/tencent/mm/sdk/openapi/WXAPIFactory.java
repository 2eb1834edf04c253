/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the members the
 * app calls. The sign-in and share services are not rebuilt; no WeChat app is installed here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** The WeChat app's package: requests can only be delivered to it. */
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            /** Registering is done with the WeChat app, so it succeeds only where that app is installed. */
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            /** Responses arrive from the WeChat app only; with none installed there is none to hand on. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            /** The share service is not rebuilt: the request is not delivered. */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
