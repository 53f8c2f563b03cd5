package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;

import org.json.JSONObject;

public class ChatVoiceMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"voice","msgTime","mediaId","duration":"3","operatorId"}. optInt reads the
     * duration string as a number; a missing or bad value gives 0. ChatService downloads the
     * voice file after delivery.
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");
        String mediaId = msg.optString("mediaId", "");
        String operatorId = msg.optString("operatorId", "");
        int duration = msg.optInt("duration", 0);

        LIVChatVoiceMessage voiceMessage = new LIVChatVoiceMessage();
        voiceMessage.setMediaId(mediaId);
        voiceMessage.setDuration(duration);
        LIVMessage message = new LIVMessage(msgTime, false, voiceMessage, "LIVChatVoiceMessage");
        saveAndSendMessage(message, operatorId);
    }
}
