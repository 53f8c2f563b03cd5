package com.lornetec.live800lib.live800sdk.msghandler.chat;

import org.json.JSONObject;

public class ChatOperatorMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"event","eventType":"operator","msgTime","msgId","operatorId","operatorName"}.
     * Another operator took over the chat; the conversation is updated as for chatting.
     */
    @Override
    public void createMessage(JSONObject msg) {
        updateOperator(msg);
    }
}
