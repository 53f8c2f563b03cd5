/*
 * Gives the chat handlers three shared steps: saving and delivering a displayable message,
 * delivering an event without saving it, and recording the operator who took the chat. Each step
 * gets the Context from LIVChaterData. Each step logs and swallows any RuntimeException, so a
 * failure ends work on that one item and never reaches the caller.
 */
package com.lornetec.live800lib.live800sdk.msghandler.chat;

import android.content.Context;
import android.util.Log;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVOperatorBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.msghandler.MsgHandler;

import org.json.JSONObject;

/**
 * Base of the chat handlers, which get one poll item each. Handlers run on the main thread and
 * LIVReceiverService catches only JSONException, so the shared steps below catch
 * RuntimeException and only log it.
 */
public abstract class ChatMsgHandler extends MsgHandler {
    /**
     * Every log line from these handlers uses this tag.
     */
    protected static final String TAG = "TAG";

    /**
     * 可显示的消息（文字、系统、图片、语音、视频、文件）：先保存到当前会话，再交给 LIVManager 分发。
     */
    protected void saveAndSendMessage(LIVMessage message, String operatorId) {
        // Order matters: the message is stored first, so if saving throws, LIVManager is never
        // given it.
        try {
            LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), message, operatorId);
            LIVManager.getInstance().setMessage(message);
        } catch (RuntimeException e) {
            Log.e(TAG, "消息处理出错！" + e.getMessage());
        }
    }

    /**
     * 事件消息（开始、结束、评价）：不保存，只分发。
     */
    protected void sendMessage(LIVMessage message) {
        try {
            LIVManager.getInstance().setMessage(message);
        } catch (RuntimeException e) {
            Log.e(TAG, "消息处理出错！" + e.getMessage());
        }
    }

    /**
     * chatting / operator 事件：保存客服，并把会话的 msgId 和客服更新为事件中的值。
     * 没有客服头像，本地头像路径存 ""（不能为 null）。
     */
    protected void updateOperator(JSONObject msg) {
        // Absent ids become "" and are passed on unchanged.
        String msgId = msg.optString("msgId", "");
        String operatorId = msg.optString("operatorId", "");
        Context context = LIVChaterData.getInstance().getContext();
        try {
            // The returned operator feeds the conversation update, so if this call throws, the
            // conversation is not updated either.
            LIVOperatorBean operatorBean = LIVDataManager.updataOperatorForChatting(context, operatorId, "");
            // The cached conversation bean may be null if none has been stored yet. The routing
            // skill and operator ids are read from LIVChaterData when the event arrives.
            LIVDataManager.updataConversationBeanForChattingMessage(context,
                    LIVDataForDB.getInstance().getConversationBean(),
                    LIVChaterData.SERVICE_CHAT,
                    msgId,
                    operatorBean,
                    LIVChaterData.getInstance().getRutingSkillId(),
                    LIVChaterData.getInstance().getRoutingOperatorId());
        } catch (RuntimeException e) {
            Log.e(TAG, "更新会话客服出错！" + e.getMessage());
        }
    }
}
