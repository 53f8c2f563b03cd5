package com.lornetec.live800lib.live800sdk.request;

/**
 * 访客状态请求, sent when the chat screen is left.
 */
public class LIVChatrStatusRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "status";

    public LIVChatrStatusRequest() {
    }
}
