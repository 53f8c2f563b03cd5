/*
 * Holds the text of one chat message. content defaults to "", but the one-argument constructor
 * stores whatever it is given, null included.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 文本消息
 */
public class LIVChatTextMessage extends LIVChatMessage {

    private String content = "";

    public LIVChatTextMessage(String content) {
        this.content = content;
    }

    public LIVChatTextMessage() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "LIVChatTextMessage{" +
                "content='" + content + '\'' +
                '}';
    }
}
