/*
 * Turns the server's begin event into an unsaved LIVChatBeginMessage and passes it straight to
 * LIVManager through sendMessage.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatBeginMessage;

import org.json.JSONObject;

public class ChatBeginMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"event","eventType":"begin","msgTime"}. The chat has started; LIVManager
     * reports connect success. Not saved.
     */
    @Override
    public void createMessage(JSONObject msg) {
        // A missing msgTime becomes "" rather than an exception.
        String msgTime = msg.optString("msgTime", "");

        // The last argument is the content type string, spelled like the content class name.
        LIVMessage message = new LIVMessage(msgTime, false, new LIVChatBeginMessage(), "LIVChatBeginMessage");
        sendMessage(message);
    }
}
