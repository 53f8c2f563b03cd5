/*
 * Bound Android service that polls the chat server for new messages. Its binder's start call sets
 * isOpenRun and schedules a one-shot TimerTask, which posts to pollHandler so that the HTTP GET is
 * sent from that handler's thread. The service is also the Volley listener, and every reply or
 * error schedules the next one-shot task, so polls form a chain spaced DELAY ms after each reply.
 * Parsed messages update the stored last-message time and go to the MsgHandler registered for
 * their type.
 */
package com.lornetec.live800lib.live800sdk.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverServiceListener;
import com.lornetec.live800lib.live800sdk.manager.LIVManager;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEndMessage;
import com.lornetec.live800lib.live800sdk.msghandler.MessageQueue;
import com.lornetec.live800lib.live800sdk.msghandler.MsgHandler;
import com.lornetec.live800lib.live800sdk.network.LIVHttpDeal;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 与后台通信用的服务,回调得到的消息,本页面用于判断消息类型
 */

public class LIVReceiverService extends Service implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Delay between a reply and the next poll; it stays 2000 ms unless startTimer is called with
     * another value.
     */
    private Long DELAY = 2000l; //轮询时间间隔(毫秒)2S
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Gate for the polling chain: while it is false, startTimer only records the delay and
     * schedules nothing, so replies that arrive after stopTimerTask do not restart polling.
     */
    private Boolean isOpenRun = false; //是否开始轮询

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOpenRun = false;
        // isOpenRun is cleared before the timer is stopped, so a reply that arrives afterwards
        // cannot schedule a new poll.
        stopTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    //开启定时器
    private void startTimer(final Long delay) {
        this.DELAY = delay;
        if (!isOpenRun) { //没有开启轮询,就不开启Timer
            return;
        }
        // The Timer is created lazily and reused; stopTimer discards it because a cancelled Timer
        // cannot schedule again.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // Cancelling the pending task first keeps at most one scheduled poll at a time.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                pollHandler.sendMessage(pollHandler.obtainMessage());
            }
        };

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay);
    }

    //结束定时器
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * The Handler is made with no looper argument, so it is bound to the thread that creates the
     * service, and polls are sent from there rather than from the timer thread.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String token = "";
            if (LIVChaterData.getInstance().getLIVConnectResponse() != null && LIVChaterData.getInstance().getLIVConnectResponse().getContent() != null)
                token = LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
            // With no stored connection bean, the server is asked for messages since time 0; the
            // token is empty until a connect response exists.
            String lastTime = "0";
            LIVConnectionBean connectionBean = LIVDataForDB.getInstance().getConnectionBean();
            if (connectionBean != null) {
                lastTime = connectionBean.getLastAccessTime().toString();
            }
            String url = LIVConstant.getLivGetmsgToChatUrl() + "?token=" + token + "&lastMsgTime=" + lastTime;
            Log.d("TAG", "==========" + url);
            LIVHttpDeal.getInstance().httpGet(url, LIVReceiverService.this, LIVReceiverService.this);
        }
    };


    public class ServiceBinder extends Binder implements LIVReceiverServiceListener {

        @Override
        public void stopTimerTask() {
            isOpenRun = false;
            stopTimer();
        }

        @Override
        public void statrtTimerTask(Long delayTime) {
            // Only the first start after a stop schedules a poll, and it uses the stored DELAY.
            // Repeated starts are ignored while polling runs.
            if (!isOpenRun) {
                isOpenRun = true;
                startTimer(DELAY);
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request schedules the next poll after the same delay, so polling continues
        // through network errors.
        startTimer(DELAY);
    }

    @Override
    public void onResponse(String response) {
        Log.d("TAG", "response:" + response);
        try {
            if (TextUtils.isEmpty(response)) {
                startTimer(DELAY);
            } else {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code", "");
                String msg = json.optString("msg", "");
                if (code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {
                    // On success, content must be an array of message objects; a missing array
                    // throws JSONException and goes to the catch, which still reschedules.
                    JSONArray array = json.getJSONArray("content");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject messageObject = (JSONObject) array.get(i);
                        Log.d("收到的消息", messageObject.toString());
                        String msgType = messageObject.optString("msgType", "");

                        // Event messages are routed by their eventType; for example, msgType
                        // "event" with eventType X is handled by the handler registered under X.
                        if (msgType.equals("event")) {
                            msgType = messageObject.optString("eventType", "");
                        }

                        String msgTime = messageObject.optString("msgTime", "");
                        // The last-message time is saved for each message before it is handled.
                        // A missing or non-numeric msgTime leaves the saved time as it was.
                        try {
                            LIVDataManager.SetLastMessageTime(LIVChaterData.getInstance().getContext(), Long.parseLong(msgTime));
                        } catch (NumberFormatException e) {
                            Log.e("Tag", "msgTime不是数字：" + msgTime);
                        }
                        MsgHandler handler = MessageQueue.getMsgChatHandler(msgType);

                        // Types with no registered MsgHandler are logged and skipped, and the rest
                        // of the array is still processed.
                        if (handler != null) {
                            handler.createMessage(messageObject);
                        } else {
                            Log.d("Tag", "未获取到相关实现类！");
                        }
                    }
                } else if (code.equals("20043")) { //会话结束
                    // The end of the session is delivered through LIVManager as a locally built
                    // LIVChatEndMessage stamped with the SDK's current time.
                    LIVChatEndMessage endMessage = new LIVChatEndMessage();
                    LIVMessage livMessage = new LIVMessage(LIVChaterData.getInstance().getTime(), false, endMessage, "LIVChatEndMessage");

                    LIVManager.getInstance().setMessage(livMessage);
                }
                // Every body that parses reschedules a poll, whatever its code. A body that does
                // not parse reschedules one in the catch below.
                startTimer(DELAY);

            }
        } catch (JSONException e) { //json解析异常
            Log.e("Tag", "解析json出错！");
            startTimer(DELAY);
        }
    }
}
