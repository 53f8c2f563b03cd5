package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 访客状态消息, sent when the chat screen is left. It carries no data.
 */
public class LIVChatStatusMessage extends LIVChatMessage {

    public LIVChatStatusMessage() {
    }
}
