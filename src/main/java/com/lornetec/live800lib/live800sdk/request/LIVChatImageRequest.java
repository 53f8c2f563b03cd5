package com.lornetec.live800lib.live800sdk.request;

/**
 * 图片消息请求, sent after the image has been uploaded.
 */
public class LIVChatImageRequest extends LIVRequest {
    private String msgType = "image";
    private String mediaId = "";

    public LIVChatImageRequest(String mediaId) {
        this.mediaId = mediaId;
    }
}
