/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the members the
 * app calls. The sign-in and share services are not rebuilt; no WeChat app is installed here.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** An image to share: the bitmap as PNG bytes. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
