package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 对话结束消息。Sent to close a chat, and also built when the server reports the chat ended. It
 * carries no data.
 */
public class LIVChatEndMessage extends LIVChatMessage {

    public LIVChatEndMessage() {
    }
}
