/*
 * Maps a received file item to a LIVchatFileMessage. It hands the message and the sending
 * operator's id to saveAndSendMessage, which stores the message before LIVManager delivers it.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;

import org.json.JSONObject;

public class ChatFileMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"file","msgTime","mediaId","name":"a.pdf","fileSize":"1234","operatorId"}.
     * The message is saved with status 0; the file is downloaded only when the user taps it.
     */
    @Override
    public void createMessage(JSONObject msg) {
        // Every field falls back to "" when absent, so a malformed item still yields a message
        // with an empty mediaId and name.
        String msgTime = msg.optString("msgTime", "");
        String mediaId = msg.optString("mediaId", "");
        String name = msg.optString("name", "");
        String fileSize = msg.optString("fileSize", "");
        String operatorId = msg.optString("operatorId", "");

        LIVchatFileMessage fileMessage = new LIVchatFileMessage();
        fileMessage.setMediaId(mediaId);
        fileMessage.setName(name);
        fileMessage.setFileSize(fileSize);
        // The type string keeps the lower-case c of the class name, matching what the file message
        // is stored under.
        LIVMessage message = new LIVMessage(msgTime, false, fileMessage, "LIVchatFileMessage");
        saveAndSendMessage(message, operatorId);
    }
}
