/*
 * Stand-in for the XG push SDK's callback (push is a server: it is not rebuilt here).
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
