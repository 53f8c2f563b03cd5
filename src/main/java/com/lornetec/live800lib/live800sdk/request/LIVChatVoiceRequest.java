package com.lornetec.live800lib.live800sdk.request;

/**
 * 语音消息请求, sent after the recording has been uploaded. duration is in seconds.
 */
public class LIVChatVoiceRequest extends LIVRequest {
    private String msgType = "voice";
    private String mediaId = "";
    private int duration = 0;
    /**
     * 音频格式, e.g. "amr"; left out until setFormat is called.
     */
    private String format = null;

    public LIVChatVoiceRequest(String mediaId, int duration) {
        this.mediaId = mediaId;
        this.duration = duration;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
