package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;

import org.json.JSONObject;

public class ChatEvaluateMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"event","eventType":"evaluate","msgTime"}. The operator invites the user
     * to evaluate; the chat screen opens the evaluation. Not saved.
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");

        LIVMessage message = new LIVMessage(msgTime, false, new LIVChatEvaluateMessage(), "LIVChatEvaluateMessage");
        sendMessage(message);
    }
}
