package com.lornetec.live800lib.live800sdk.request;

/**
 * 对话评价请求。msgId names the conversation being rated, value is the first-level score,
 * secondValue the second-level reason and content the visitor's remark.
 */
public class LIVChatEvaluateRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "evaluate";
    private String msgId = "";
    private String value = "";
    private String secondValue = "";
    private String content = "";

    public LIVChatEvaluateRequest(String msgId, String value, String content) {
        this.msgId = msgId;
        this.value = value;
        this.content = content;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }
}
