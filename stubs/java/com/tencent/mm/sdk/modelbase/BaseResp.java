/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the members the
 * app calls. The sign-in and share services are not rebuilt; no WeChat app is installed here.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
