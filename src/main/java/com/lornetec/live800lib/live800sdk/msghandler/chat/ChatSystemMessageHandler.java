/*
 * Builds a chat message from a server system item: the time and text, each "" when missing, go
 * into a LIVChatSystemMessage inside a LIVMessage, which goes to saveAndSendMessage.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;

import org.json.JSONObject;

public class ChatSystemMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"system","msgTime","content"}. A system message has no operator.
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");
        String content = msg.optString("content", "");

        LIVChatSystemMessage systemMessage = new LIVChatSystemMessage(content);
        LIVMessage message = new LIVMessage(msgTime, false, systemMessage, "LIVChatSystemMessage");
        // An empty operator id is passed, since a system item names no operator.
        saveAndSendMessage(message, "");
    }
}
