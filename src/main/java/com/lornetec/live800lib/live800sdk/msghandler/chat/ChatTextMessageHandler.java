/*
 * Turns a server text item into a LIVChatTextMessage wrapped in a LIVMessage, then passes it with
 * the sending operator's id to saveAndSendMessage; any missing field is read as "".
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;

import org.json.JSONObject;

public class ChatTextMessageHandler extends ChatMsgHandler {

    /**
     * Item: {"msgType":"text","msgTime","content","operatorId"}
     */
    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime", "");
        String content = msg.optString("content", "");
        String operatorId = msg.optString("operatorId", "");

        LIVChatTextMessage textMessage = new LIVChatTextMessage(content);
        // The last argument is the payload's simple class name, as in the other chat handlers.
        LIVMessage message = new LIVMessage(msgTime, false, textMessage, "LIVChatTextMessage");
        saveAndSendMessage(message, operatorId);
    }
}
