package com.lornetec.live800lib.live800sdk.request;

/**
 * 视频消息请求, sent after both the thumbnail and the video have been uploaded. duration is in
 * seconds, as a string.
 */
public class LIVChatVideoRequest extends LIVRequest {
    private String msgType = "video";
    private String mediaId = "";
    private String thumbMediaId = "";
    private String duration = "";

    public LIVChatVideoRequest() {
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setThumbMediaId(String thumbMediaId) {
        this.thumbMediaId = thumbMediaId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
