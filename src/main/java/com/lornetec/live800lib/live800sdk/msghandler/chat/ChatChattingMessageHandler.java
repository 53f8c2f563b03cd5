package com.lornetec.live800lib.live800sdk.msghandler.chat;

import org.json.JSONObject;

public class ChatChattingMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"event","eventType":"chatting","msgTime","msgId","operatorId","operatorName"}.
     * An operator has taken the chat: the operator row is stored and the conversation gets its
     * msgId, which evaluation needs. Nothing is displayed.
     */
    @Override
    public void createMessage(JSONObject msg) {
        updateOperator(msg);
    }
}
