/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the members the
 * app calls. The sign-in and share services are not rebuilt; no WeChat app is installed here.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The kind of request (share, sign-in, ...). */
    public abstract int getType();
}
