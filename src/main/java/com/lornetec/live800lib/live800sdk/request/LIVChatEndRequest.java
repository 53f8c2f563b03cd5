/*
 * Request body that ends the chat, made only of fixed event fields with no setters.
 */
package com.lornetec.live800lib.live800sdk.request;

/**
 * 对话结束请求
 */
public class LIVChatEndRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "end";

    public LIVChatEndRequest() {
    }
}
