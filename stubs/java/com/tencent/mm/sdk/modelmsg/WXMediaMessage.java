/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: only the members the
 * app calls. The sign-in and share services are not rebuilt; no WeChat app is installed here.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    /** What a message carries (an image, ...). */
    public interface IMediaObject {
    }
}
