package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEndMessage;

import org.json.JSONObject;

public class ChatEndMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"event","eventType":"end","msgTime"}. The current conversation is marked
     * as no longer chatting, then LIVManager stops polling and delivers the end. Not saved.
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");

        if (LIVDataForDB.getInstance().getConversationBean() != null) {
            LIVDataManager.updataConversationBeanForEnd(LIVChaterData.getInstance().getContext());
        }
        LIVMessage message = new LIVMessage(msgTime, false, new LIVChatEndMessage(), "LIVChatEndMessage");
        sendMessage(message);
    }
}
