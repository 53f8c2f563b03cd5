/*
 * Turns a server video item into a LIVChatVideoMessage holding the media id, thumbnail media id
 * and duration. It wraps that in a LIVMessage and passes it with the operator id to
 * saveAndSendMessage.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;

import org.json.JSONObject;

public class ChatVideoMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"video","msgTime","mediaId","thumbMediaId","duration":"5","operatorId"}.
     * The duration stays a string of seconds. The thumbnail is made locally after the download.
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");
        String mediaId = msg.optString("mediaId", "");
        String thumbMediaId = msg.optString("thumbMediaId", "");
        // Read with optString, so "5" stays "5" and a missing value gives "". The voice handler
        // instead reads its duration as an int.
        String duration = msg.optString("duration", "");
        String operatorId = msg.optString("operatorId", "");

        LIVChatVideoMessage videoMessage = new LIVChatVideoMessage();
        videoMessage.setMediaId(mediaId);
        videoMessage.setThumbMediaId(thumbMediaId);
        videoMessage.setDuration(duration);
        // The type name passed here matches the payload's simple class name.
        LIVMessage message = new LIVMessage(msgTime, false, videoMessage, "LIVChatVideoMessage");
        saveAndSendMessage(message, operatorId);
    }
}
