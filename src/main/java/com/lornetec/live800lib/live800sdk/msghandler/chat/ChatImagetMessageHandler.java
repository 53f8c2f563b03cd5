/*
 * Turns an image chat message's JSON into a LIVChatImageMessage whose thumbnail size is scaled
 * down from the reported width and height. The wrapped message goes first to LIVDataManager
 * together with the operator id, and afterwards to LIVManager.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;

import org.json.JSONObject;

public class ChatImagetMessageHandler extends ChatMsgHandler {

    @Override
    public void createMessage(JSONObject msg) {
        String msgTime = msg.optString("msgTime","");
        String mediaId = msg.optString("mediaId","");
        String operatorId = msg.optString("operatorId","");

        // A missing or non-numeric width or height gives 0; a decimal one is cut to an integer.
        int width = msg.optInt("width");
        int height = msg.optInt("height");


        // 缩小倍数，使缩略图不超过 540x960
        int be = 1;
        // be doubles until both scaled sides fit. For example, if the limits are 960 high and 540
        // wide, a 1080x2400 image steps be through 1, 2, 4 (2400/4 = 600), giving a 270x600
        // thumbnail.
        while(height / be > LIVConstant.IMAGE_MAX_HIGHT || width / be > LIVConstant.IMAGE_MAX_WITH) {
            be *= 2;
        }

        int thumbnailHight = height / be;
        int thumbnailWith = width / be;


        LIVChatImageMessage content = new LIVChatImageMessage();
        content.setMediaId(mediaId);
        content.setThumbnailWith(thumbnailWith);
        content.setThumbnailHight(thumbnailHight);
        LIVMessage message = new LIVMessage(msgTime, false,  content,"LIVChatImageMessage");

        LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), message, operatorId);
        LIVManager.getInstance().setMessage(message);
    }
}
