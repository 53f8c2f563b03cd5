/*
 * Wraps one line of system notice text. content starts as "", so the empty constructor never
 * yields null text.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 系统消息, shown as a centred notice rather than a bubble.
 */
public class LIVChatSystemMessage extends LIVChatMessage {

    private String content = "";

    public LIVChatSystemMessage(String content) {
        this.content = content;
    }

    public LIVChatSystemMessage() {
    }

    public String getContent() {
        return content;
    }

    /**
     * Accepts null, which then replaces the "" default.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "LIVChatSystemMessage{" +
                "content='" + content + '\'' +
                '}';
    }
}
