/*
 * Request body carrying one text message whose content is set once by the constructor.
 */
package com.lornetec.live800lib.live800sdk.request;

/**
 * 文本消息请求
 */
public class LIVChatTextRequest extends LIVRequest {
    private String msgType = "text";
    private String content = "";

    public LIVChatTextRequest(String content) {
        this.content = content;
    }
}
