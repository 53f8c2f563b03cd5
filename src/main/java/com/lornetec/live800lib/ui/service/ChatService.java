/*
 * Runs as a started, unbound service that, while alive, relays incoming chat messages from the SDK
 * to the UI by storing them and sending a broadcast whose "type" extra names what to do. On
 * creation it registers one receiver listener with the LIVManager singleton, and each message is
 * sorted by its content class. Text, system, file and media messages go into the shared ChatData
 * store before the broadcast, and media messages also start a download whose callbacks broadcast
 * again. On destruction the same listener instance is removed.
 */
package com.lornetec.live800lib.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVMediaFileListener;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEndMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.receiver.LIVMediaUtil;
import com.lornetec.live800lib.ui.data.ChatData;

public class ChatService extends Service {
    /**
     * Kept so onDestroy can remove exactly the instance that onCreate registered.
     */
    private LIVReceiverListener receiverListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {//开启服务的时候
        super.onCreate();
        Log.d("TAG", "用户服务启动成功！！！！！！");
        // Assigning the field inline registers and remembers the listener in one step; a message
        // whose content fits none of the branches below is dropped without a broadcast.
        LIVManager.getInstance().setReceiverListener(receiverListener = new LIVReceiverListener() {//新消息监听
            @Override
            public void onReceiver(LIVMessage livMessage) {//接受到新消息
                LIVMessageContent messageContent = livMessage.getMessageContent();
                if(messageContent instanceof LIVChatTextMessage
                        || messageContent instanceof LIVChatSystemMessage
                        || messageContent instanceof LIVchatFileMessage) {
                    //文字信息/服务器提示信息/文件
                    ChatData.getInstance().addLIVMessage(livMessage);
                    sendBroadcastMessage("show_message");
                }else if(messageContent instanceof LIVChatImageMessage||
                        messageContent instanceof LIVChatVoiceMessage||messageContent instanceof LIVChatVideoMessage){//图片,语音，视频
                    // Stored before the download starts, so the UI can list the item at once and
                    // update it as the file arrives.
                    ChatData.getInstance().addLIVMessage(livMessage);
                    // Success, progress and error all send the same refresh, so the UI redraws on
                    // every progress step and still refreshes when a download fails; no callback
                    // changes ChatData here.
                    LIVMediaUtil.getMediaFile(livMessage, new LIVMediaFileListener() {
                        @Override
                        public void onDwonFileSuccess(LIVMessage livMessage) {
                            sendBroadcastMessage("show_message");
                        }

                        @Override
                        public void onDwonFileProgress(LIVMessage livMessage, int i) {
                            sendBroadcastMessage("show_message");
                        }

                        @Override
                        public void onDwonFileError(LIVMessage livMessage, LIVError livError) {
                            sendBroadcastMessage("show_message");
                        }
                    },LIVChaterData.getInstance().getContext());
                }else if(messageContent instanceof LIVChatEndMessage) {//关闭会话
                    // End and evaluate messages are not added to ChatData; only their broadcast
                    // reaches the UI.
                    sendBroadcastMessage("close_chat");
                }else if (messageContent instanceof LIVChatEvaluateMessage){//评价消息
                    sendBroadcastMessage("evaluate_chat");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // A destroyed service relays nothing more.
        LIVManager.getInstance().removeReceiverListener(receiverListener);
        super.onDestroy();
    }

    /**
     * Every UI signal goes through here: one fixed action string, with the event kind in the
     * "type" extra, sent from the SDK's stored context rather than the service's own.
     */
    private void sendBroadcastMessage(String message) {
        Intent intent = new Intent();
        intent.setAction(" com.live800.demo.avtivity.LIVChatActivity");
        intent.putExtra("type",message);
        LIVChaterData.getInstance().getContext().sendBroadcast(intent);
    }
}
