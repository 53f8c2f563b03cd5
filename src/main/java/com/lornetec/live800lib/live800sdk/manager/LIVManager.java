/*
 * Runs a customer-chat session for the app as one shared instance, from picking the visitor
 * identity to connecting, sending, closing, rating and deleting stored history. init binds the
 * receiver service, whose binder becomes serviceListener and controls the polling timer. connect
 * resolves the user (reusing or creating an anonymous id), stores the user, connection, target and
 * conversation through LIVDataManager and LIVDataForDB, fetches the user config, then by service
 * status rejects the call, probes the server with triedRequest, or begins a robot chat. The
 * isConnect flag, the per-connect MainThreadHandler and serviceListener are shared by these paths,
 * so init must run before connect, and connect before send, close or evaluate, which read the
 * stored conversation.
 */
package com.lornetec.live800lib.live800sdk.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVUserInfoBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataDaoUtil;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataManager;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVCloseChattingListener;
import com.lornetec.live800lib.live800sdk.listener.LIVConnecttListener;
import com.lornetec.live800lib.live800sdk.listener.LIVDelateListener;
import com.lornetec.live800lib.live800sdk.listener.LIVEvaluateListener;
import com.lornetec.live800lib.live800sdk.listener.LIVGetUserConfigtListener;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverListener;
import com.lornetec.live800lib.live800sdk.listener.LIVReceiverServiceListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMediaMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVSendMessageListener;
import com.lornetec.live800lib.live800sdk.listener.LIVToChatServiceListener;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatBeginMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEndMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotBeginMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotEndMessage;
import com.lornetec.live800lib.live800sdk.message.robot.LIVRobotSwitchToOperatorMessage;
import com.lornetec.live800lib.live800sdk.network.LIVHttpDeal;
import com.lornetec.live800lib.live800sdk.receiver.LIVReceiver;
import com.lornetec.live800lib.live800sdk.receiver.LIVReceiverService;
import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVConnectRequest;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.lornetec.live800lib.live800sdk.sender.LIVSender;
import com.lornetec.live800lib.live800sdk.util.MD5;
import com.lornetec.live800lib.ui.activity.LIVChatActivity;
import com.lornetec.live800lib.ui.service.ChatService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LIVManager {

    /**
     * Null until MyServiceConnection receives a binder that implements LIVReceiverServiceListener;
     * binding is asynchronous, so it can still be null right after init. Some calls check for null
     * and skip polling control; triedRequest's resume path and the MainThreadHandler timeout and
     * end cases call it directly, so they need the binding to have completed.
     */
    private LIVReceiverServiceListener serviceListener = null;
    /**
     * Rebuilt by each connect_main with that call's listener, so begin and timeout events always
     * reach the most recent connect. setMessage and MessageReceiver use it without a null check
     * and need at least one connect to have run.
     */
    private MainThreadHandler mainThreadHandler = null;
    /**
     * 静态成员的广播的常量
     */
    private static final String CHAT_BEGIN_BROADCASTRECEIVER = "chat_begin";
    private static final String CHAT_END_BROADCASTRECEIVER = "chat_end";


    /**
     * Set true at the start of connect_main and cleared on every listener-notifying path; while
     * true, a connect whose posted check runs is skipped without any callback.
     */
    private boolean isConnect = false;
    public static final boolean isDebugLog = false;
    private String TAG = "TAG";
    private boolean isShowChatActivity = false;

    public boolean isWebEvaluate() {
        return isWebEvaluate;
    }

    public void setWebEvaluate(boolean webEvaluate) {
        isWebEvaluate = webEvaluate;
    }

    private boolean isWebEvaluate = false;

    public boolean isShowChatActivity() {
        return isShowChatActivity;
    }

    public void setShowChatActivity(boolean showChatActivity) {
        isShowChatActivity = showChatActivity;
    }

    /**
     * The context is stored first because both intents read it back from LIVChaterData. Binding
     * completes later on the main thread, so serviceListener is not usable on return.
     */
    public void init(Context context) {
        LIVChaterData.getInstance().setContext(context);
        LIVHttpDeal.getInstance().setRequestQueue(context);
        Intent intent = new Intent(LIVChaterData.getInstance().getContext(), LIVReceiverService.class);
        context.bindService(intent, new MyServiceConnection(), Context.BIND_AUTO_CREATE);
        context.startService(new Intent(LIVChaterData.getInstance().getContext(), ChatService.class));
    }

    /**
     * Posting moves the check onto the caller's looper, so calls made in the same turn wait in the
     * queue and each one reads isConnect only when it runs; connect_main sets it at once, so a
     * later queued call finds it set. new Handler() needs a Looper on the
     * calling thread, so call this from the main thread or another looper thread.
     */
    public void connect(final LIVUserInfo info, final LIVConnecttListener listenter, final String operatorId, final String skillId, final String prplType) {
        //放入队列中！通过isConnect标志位，只允许一个connect（）执行。
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When a connect is already running, this call does nothing at all: its listener
                // gets neither success nor error.
                if (!isConnect) {
                    connect_main(info, listenter, operatorId, skillId, prplType);
                }
            }
        });
    }

    /**
     * Steps run in a fixed order: stop polling, set routing data, build the handler, fix the user
     * id, persist the user bean and make it current, then request the config. getLIVUserConfig
     * reads the token for the current user bean, so the bean has to be set before the request is
     * built.
     */
    private void connect_main(final LIVUserInfo info, final LIVConnecttListener listenter, final String operatorId, final String skillId, final String prplType) {
        // Polling reads the stored connect response, the previous profile's until getInfo answers;
        // each path where a connect succeeds starts it again.
        stopReceiverService();
        //设置isConnect标志位
        isConnect = true;

        //静态数据的设置
        LIVChaterData.getInstance().setPrplType(prplType);
        // operatorId and skillId are also passed as parameters down to triedRequest and
        // sendChatBegin, which use the parameters; prplType reaches sendChatBegin only through
        // LIVChaterData.
        LIVChaterData.getInstance().setRoutingOperatorId(operatorId);
        LIVChaterData.getInstance().setRutingSkillId(skillId);


        //创建主线程处理器
        mainThreadHandler = new MainThreadHandler(listenter);
        //判断用户类型是否为匿名用户，如果是匿名用户从数据库中获取对应的用户信息
        final LIVUserInfoBean userInfoBean;
        // Null or empty userId both count as anonymous. The id chosen below is written into the
        // caller's info object, so calling connect again with the same object takes the
        // non-anonymous path.
        boolean isAnonymousUser = TextUtils.isEmpty(info.getUserId());
        final Context context = LIVChaterData.getInstance().getContext();
        //如果是匿名用户
        if (isAnonymousUser) {
            Log.d(TAG, "connect_main: 该名访客是匿名访客");
            LIVUserInfoBean userInfoBeanForAnonymous = LIVDataManager.getSettingForAnonymousVisitorId(context);
            String msgId = null;
            //没有保存过匿名访客，生成新的id
            if (userInfoBeanForAnonymous == null) {
                // A first anonymous connect on this storage gets the hash of a random UUID; it is
                // saved after the user switch, so later anonymous connects reuse it instead of
                // creating another visitor.
                String uuid = UUID.randomUUID().toString();
                msgId = MD5.GetMD5Code(uuid);
                Log.d(TAG, "connect_main: anonymousVisitor为null");
            } else {//使用之前保存的匿名访客id
                msgId = userInfoBeanForAnonymous.getUserAccount();
                Log.d(TAG, "connect_main: 获取到了msgid：" + msgId);

            }
            info.setUserId(msgId);
        }

        // Runs after the id is filled in, so the stored bean always has a non-empty account,
        // whether it was given, reused or just generated.
        userInfoBean = LIVDataManager.upDataUserInfo(context, info);

        //保存用户信息
        LIVDataForDB.getInstance().setUserInfoBean(userInfoBean);
        //设置静态变量
        LIVDataManager.switchUser(context, userInfoBean);
        //设置匿名用户的msgid
        if (isAnonymousUser) {
            // Saved here, this id is what getSettingForAnonymousVisitorId returns later to
            // connect, switchUser with an empty account and deleteMessageForAnonymous.
            LIVDataManager.upDateSettingForAnonymousVisitorId(context, info.getUserId());
        }
        //发请求获取connection，连接用到
        getLIVUserConfig(info, new LIVGetUserConfigtListener() {
            @Override
            public void onGetUserConfigSuccess(LIVConnectResponse response) {
                Log.d(TAG, "onGetUserConfigSuccess: 获取用户配置成功！");
                // The status comes from the response LIVResponse has already stored in
                // LIVChaterData; triedRequest and robotServiceToChatService read the same stored
                // copy later.
                String serviceStatus = response.getContent().getServiceStatus();
                //如果服务状态为0的时候，代表无服务。不发起聊天服务
                if (serviceStatus.equals("0")) {
                    Log.d("TAG", "当前状态为无服务。不可以调用该方法");
                    LIVError error = new LIVError(LIVConstant.SERVICE_NULL, LIVConstant.SERVICE_NULL_INFO);
                    listenter.onConnectError(error);
                    //释放Connect标志位！
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            isConnect = false;
                        }
                    });
                } else if (serviceStatus.equals("2") || serviceStatus.equals("4")) {
                    // The new token is stored on the connection, and the target is built from the
                    // config content; both are made current before triedRequest, which reads them
                    // back from LIVDataForDB.
                    LIVConnectionBean connectionBean = LIVDataManager.updateConnect(getContext(), LIVDataForDB.getInstance().getUserInfoBean(), response.getContent().getToken());
                    //将生成的connection保存
                    LIVDataForDB.getInstance().setConnectionBean(connectionBean);
                    LIVTargetConnectionBean targetConnectionBean = LIVDataManager.upDateTargetConnection(getContext(), connectionBean, response.getContent());
                    LIVDataForDB.getInstance().setTargetConnectionBean(targetConnectionBean);
                    //获取当前的会话对象，如果有就设置给静态变量，否则不操作
                    LIVConversationBean conversationBean = LIVDataManager.getLIVConversationBeanForLIVTargetConnectionBean(context, targetConnectionBean);
                    // With no stored conversation for this target, the previous current
                    // conversation stays in place until triedRequest's own lookup replaces it with
                    // a fresh one.
                    if (conversationBean != null) {
                        LIVDataForDB.getInstance().setConversationBean(conversationBean);
                    }
                    //请求try，判断是否可以开启轮询服务
                    triedRequest(listenter, operatorId, skillId);
                    //服务状态为1(机器人)或3(机器人，可转人工)的时候
                } else if (serviceStatus.equals("1") || serviceStatus.equals("3")) {
                    // As for a human chat, the connection and target are stored first: the robot
                    // chat's conversation hangs on the target, and polling after a switch reads
                    // the connection's lastAccessTime.
                    LIVConnectionBean connectionBean = LIVDataManager.updateConnect(getContext(), LIVDataForDB.getInstance().getUserInfoBean(), response.getContent().getToken());
                    LIVDataForDB.getInstance().setConnectionBean(connectionBean);
                    LIVDataForDB.getInstance().setTargetConnectionBean(LIVDataManager.upDateTargetConnection(getContext(), connectionBean, response.getContent()));
                    // For robot service no probe poll is made: success of the robot begin message
                    // alone completes the connect, and polling is not started here.
                    final LIVRobotBeginMessage robotBeginMessage = new LIVRobotBeginMessage();
                    LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, robotBeginMessage, "LIVRobotBeginMessage"), new LIVSendMessageListener() {
                        @Override
                        public void onSendMessageSuccess(LIVMessage message) {
                            // A robot chat gets a new conversation in csMode 1, robot mode.
                            // triedRequest sets 0 for a human chat, and closeChatting treats -1 as
                            // no chat. robotServiceToChatService proceeds only when csMode is 1.
                            LIVConversationBean robotConversation = LIVDataManager.newConversationBeanForBegin(getContext(), LIVDataForDB.getInstance().getTargetConnectionBean());
                            robotConversation.setCsMode(LIVChaterData.SERVICE_ROBOT);
                            LIVDataForDB.getInstance().setConversationBean(robotConversation);
                            isConnect = false;
                            listenter.onConnectSuccess();
                        }

                        @Override
                        public void onSendMessageError(LIVMessage message, LIVError error) {
                            isConnect = false;
                            listenter.onConnectError(error);
                        }
                    });
                }

            }

            // Gives the anonymous listener access to the context captured when connect_main began.
            public Context getContext() {
                return context;
            }

            @Override
            public void onGetUserConfigError(LIVError error) {
                // The listener is told before the flag is released, and the flag is released
                // through a posted Runnable as on the no-service path.
                Log.e("TAG", "当前获取用户信息失败！错误原因:" + error.getContent());
                // The stored connect response is still the last profile's: the next send reconnects.
                if (LIVDataForDB.getInstance().getConversationBean() != null) {
                    // Marking the conversation not chatting makes it reflect the failed connect;
                    // the conversation object itself is kept.
                    LIVDataForDB.getInstance().getConversationBean().setChatting(false);
                }
                listenter.onConnectError(error);
                //释放Connect标志位！
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        isConnect = false;
                    }
                });
            }
        }, isAnonymousUser);
    }

    /**
     * 在机器人模式下转为人工客服，只能在机器人模式时调用
     *
     * @param listener 转人工结果的监听
     */
    public void robotServiceToChatService(final LIVToChatServiceListener listener) {
        // Both checks must pass: the stored config must report status 3 and the current
        // conversation must be in robot mode; a failure of either gives the same
        // SELECT_ERRO_METHOD error. It needs a stored connect response and a current conversation,
        // so it applies only after a robot connect has succeeded.
        if (LIVChaterData.getInstance().getLIVConnectResponse().getContent().getServiceStatus().equals("3")) {
            if (LIVDataForDB.getInstance().getConversationBean().getCsMode() == LIVChaterData.SERVICE_ROBOT) {
                final LIVRobotSwitchToOperatorMessage switchToOperatorMessage = new LIVRobotSwitchToOperatorMessage();
                LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, switchToOperatorMessage, "LIVRobotSwitchToOperatorMessage"), new LIVSendMessageListener() {
                    @Override
                    public void onSendMessageSuccess(LIVMessage message) {
                        // The server has begun a human chat: polling delivers its begin and
                        // chatting, which mark the conversation chatting in csMode 0.
                        if (serviceListener != null) {
                            // Polling restarts only when the service is bound; the listener is
                            // told of success either way.
                            serviceListener.statrtTimerTask(2000L);
                        }
                        listener.onToChatServiceSuccess();
                    }

                    @Override
                    public void onSendMessageError(LIVMessage message, LIVError error) {
                        listener.onToChatServiceErorr(error);
                    }
                });
            } else {
                LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
                listener.onToChatServiceErorr(error);
            }
        } else {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            listener.onToChatServiceErorr(error);
        }

    }

    /**
     * Picks the end message by the conversation's mode: human chats send a chat end, robot chats a
     * robot end. A csMode matching none of the three constants reaches no case and the listener is
     * not called.
     */
    public void closeChatting(final LIVCloseChattingListener listener) {
        LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
        if (conversationBean == null) {
            LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
            listener.onCloseChattingError(error);
            return;
        }
        int csMode = conversationBean.getCsMode();
        switch (csMode) {
            case LIVChaterData.SERVICE_NULL:
                LIVError error = new LIVError(LIVConstant.SELECT_ERRO_METHOD, LIVConstant.SELECT_ERRO_METHOD_INFO);
                listener.onCloseChattingError(error);
                break;
            case LIVChaterData.SERVICE_CHAT:

                LIVChatEndMessage endMessage = new LIVChatEndMessage();
                LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, endMessage, "LIVChatEndMessage"), new LIVSendMessageListener() {
                    @Override
                    public void onSendMessageSuccess(LIVMessage message) {
                        if (serviceListener != null) {
                            // Only after the server accepts the end message does polling stop and
                            // the stored conversation get marked ended; on failure both stay as
                            // they were, so the chat can still be closed later.
                            serviceListener.stopTimerTask();
                        }
                        LIVDataManager.updataConversationBeanForEnd(LIVChaterData.getInstance().getContext());
                        listener.onCloseChattingSuccess();
                    }

                    @Override
                    public void onSendMessageError(LIVMessage message, LIVError error) {
                        listener.onCloseChattingError(error);
                    }
                });
                break;
            case LIVChaterData.SERVICE_ROBOT:
                //停止聊天服务。
                LIVRobotEndMessage robotEndMessage = new LIVRobotEndMessage();
                LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, robotEndMessage, "LIVRobotEndMessage"), new LIVSendMessageListener() {
                    @Override
                    public void onSendMessageSuccess(LIVMessage message) {
                        // Ending a robot chat changes no stored state here; the conversation keeps
                        // csMode robot.
                        listener.onCloseChattingSuccess();
                    }

                    @Override
                    public void onSendMessageError(LIVMessage message, LIVError error) {
                        listener.onCloseChattingError(error);
                    }
                });
                break;
        }

    }


    /**
     * Unlike the overload that takes a message, this one does not truncate the content to 1000
     * characters before sending.
     */
    public void evaluate(String score, String conent, final LIVEvaluateListener listener) {

        LIVChatEvaluateMessage evaluateMessage = new LIVChatEvaluateMessage(score, conent);
        // The message id comes from the current conversation. If there is none, or its id is
        // empty, the listener gets 19992 and nothing is sent.
        LIVConversationBean conversationBean = LIVDataForDB.getInstance().getConversationBean();
        // A missing conversation is turned into an empty id so the single emptiness check below
        // covers both cases.
        evaluateMessage.setMsgId(conversationBean == null ? "" : conversationBean.getMsgId());
        if (TextUtils.isEmpty(evaluateMessage.getMsgId())) {
            LIVError error = new LIVError(LIVConstant.GET_MSG_ID_NULL, LIVConstant.GET_MSG_ID_NULL_INFO);
            listener.onEvaluateError(error);
            return;
        }
        LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, evaluateMessage, "LIVChatEvaluateMessage"), new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage message) {
                listener.onEvaluateSuccess();

            }

            @Override
            public void onSendMessageError(LIVMessage message, LIVError error) {
                listener.onEvaluateError(error);
            }
        });
    }


    /**
     * The caller supplies the message id; an empty or null id stops here with GET_MSG_ID_NULL and
     * nothing is sent.
     */
    public void evaluate(LIVChatEvaluateMessage evaluateMessage, final LIVEvaluateListener listener) {
        //判断evaluateMessage的msgid是否为空
        if (TextUtils.isEmpty(evaluateMessage.getMsgId())) {
            LIVError error = new LIVError(LIVConstant.GET_MSG_ID_NULL, LIVConstant.GET_MSG_ID_NULL_INFO);
            listener.onEvaluateError(error);
            return;
        }
        //如果评价说明大于1000的时候，进行被截断成1000
        String content = evaluateMessage.getContent();
        // Example: a 1200-character content keeps its first 1000 characters, and one of exactly
        // 1000 is left unchanged. The length is counted in UTF-16 units, and the message object
        // passed in is changed in place.
        if (content.length() > 1000) {
            evaluateMessage.setContent(content.substring(0, 1000));
        }
        LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, evaluateMessage, "LIVChatEvaluateMessage"), new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage message) {
                listener.onEvaluateSuccess();
            }

            @Override
            public void onSendMessageError(LIVMessage message, LIVError error) {
                listener.onEvaluateError(error);
            }
        });

    }

    /**
     * 添加消息的监听
     *
     * @param listener 消息监听器
     */
    public void setReceiverListener(LIVReceiverListener listener) {
        // Listeners are held by LIVReceiver, not this class; the handler's end and other-message
        // cases pass each message to LIVReceiver.
        LIVReceiver.getInstance().addReceiverListener(listener);
    }

    /**
     * 移除轮询接收的监听
     *
     * @param listener 消息监听器
     */
    public void removeReceiverListener(LIVReceiverListener listener) {
        LIVReceiver.getInstance().removeReceiverListener(listener);
    }

    /**
     * 清除所有LIVREceiverListener的监听器
     */
    public void cleanReceiverListener() {
        LIVReceiver.getInstance().cleanReceiverListener();
    }


    /**
     * 获取评价列表，没有评价列表时返回null
     *
     * @return 评价列表
     */
    public List<LIVConnectResponse.Evaluate> getEvaluateList() {
        // Every link of the stored config is checked for null, since this can be called before any
        // connect has stored a response.
        LIVConnectResponse connectResponse = LIVChaterData.getInstance().getLIVConnectResponse();
        if (connectResponse != null && connectResponse.getContent() != null && connectResponse.getContent().getEvaluateList() != null) {
            List<LIVConnectResponse.Evaluate> evaluateList = connectResponse.getContent().getEvaluateList();
            // An empty list is also returned as null, so callers need to check only for null.
            if (evaluateList.size() != 0) {
                return evaluateList;
            }
        }

        return null;

    }


    /**
     * A user message is written to the database before sending, so the record already exists when
     * either callback updates its state; messages that are not user messages are sent without any
     * database work.
     */
    public void sendMessage(final LIVMessage message, final LIVSendMessageListener listener) {
        //判断消息是否是用户自己发送的消息。true表示是用户发送的消息。才需要操作数据库
        if (LIVDataManager.isUserMessage(message)) {
            //插入数据库
            LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), message, "");
        }

        LIVSender.getInstance().sendMessage(message, new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage message) {
                // Only user messages mark the conversation as having a sent message (on success)
                // and update their record (on both outcomes); a status ping does neither.
                if (LIVDataManager.isUserMessage(message)) {
                    LIVDataManager.updataConversationBeanForSentMsg(LIVChaterData.getInstance().getContext());
                    LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                }
                // The caller is notified only after the database updates, so it sees the stored
                // state already changed.
                listener.onSendMessageSuccess(message);
            }

            @Override
            public void onSendMessageError(LIVMessage message, LIVError error) {
                if (LIVDataManager.isUserMessage(message)) {
                    LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                }
                listener.onSendMessageError(message, error);
            }
        });


    }

    public void sendMediaMessage(final LIVMessage message, final LIVSendMediaMessageListener listener) {
        //判断消息是否是用户自己发送的消息。true表示是用户发送的消息。才需要操作数据库
        if (LIVDataManager.isUserMessage(message)) {
            //插入数据库
            LIVDataManager.addMessageForCreat(LIVChaterData.getInstance().getContext(), message, "");
        }


        // Same database steps as sendMessage, plus progress forwarding while the media uploads.
        LIVSender.getInstance().sendMediaMessage(message, new LIVSendMediaMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage message) {
                // Here the conversation update runs for every successful media send, while the
                // message record update runs only for user messages.
                LIVDataManager.updataConversationBeanForSentMsg(LIVChaterData.getInstance().getContext());
                if (LIVDataManager.isUserMessage(message)) {
                    LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                }
                listener.onSendMessageSuccess(message);

            }

            @Override
            public void onSendMessageProgress(LIVMessage message, int progress) {
                // Progress values are passed on unchanged; no database work is done for them.
                listener.onSendMessageProgress(message, progress);
            }

            @Override
            public void onSendMessageError(LIVMessage message, LIVError error) {
                if (LIVDataManager.isUserMessage(message)) {
                    LIVDataManager.updataMessageForChange(LIVChaterData.getInstance().getContext(), message);
                }
                listener.onSendMessageError(message, error);
            }
        });


    }


    /**
     * Builds the connect request, serialises it with Gson and re-parses it as a JSONObject for the
     * POST body. On success LIVResponse stores the config and the info object before calling back,
     * and on any failure the listener gets a LIVError.
     */
    private void getLIVUserConfig(LIVUserInfo userInfo, LIVGetUserConfigtListener listener, boolean isAnonymousUser) {
        LIVConnectRequest livConnectRequest = null;

        if (isAnonymousUser) {
            livConnectRequest = new LIVConnectRequest("sdkchat", LIVConstant.APPKEY, userInfo.getUserId());
            // For an anonymous visitor the request carries only the generated id and an empty info
            // object, and the same empty object is what gets stored through LIVChaterData.setInfo
            // on success.
            userInfo = new LIVUserInfo();
            livConnectRequest.setInfo(userInfo);
        } else {
            livConnectRequest = new LIVConnectRequest("sdkchat", LIVConstant.APPKEY, userInfo.getUserId());
            livConnectRequest.setInfo(userInfo);
        }

        // The token is looked up for the current user bean, which connect_main sets just before
        // this call; a different current user would send that user's token.
        String token = LIVDataManager.getToken(LIVChaterData.getInstance().getContext(), LIVDataForDB.getInstance().getUserInfoBean());
        livConnectRequest.setToken(token);
        Gson gson = new Gson();
        String requestJson = gson.toJson(livConnectRequest);

        // One object serves as both the success and the error listener of the POST.
        LIVResponse response = new LIVResponse(listener, userInfo);

        try {
            JSONObject object = new JSONObject(requestJson);
            LIVHttpDeal.getInstance().httpPost(LIVConstant.getLivConnectRequestUrl(), object, response, response);

        } catch (JSONException e) {
            // A JSONException is possible only when Gson's output fails to parse; it is reported
            // as code 1003 and no request is sent.
            listener.onGetUserConfigError(new LIVError("1003", "字符串拼接出错"));
            e.printStackTrace();
        }
    }

    /**
     * Maps a broadcast's "type" extra onto handler messages; a chat end carries its "msg" string
     * extra along as the message object.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            switch (type) {
                case CHAT_BEGIN_BROADCASTRECEIVER:
                    mainThreadHandler.sendMessage(MainThreadHandler.LIV_CHAT_BEGIN);
                    break;
                case CHAT_END_BROADCASTRECEIVER:
                    String msg = intent.getStringExtra("msg");

                    mainThreadHandler.sendMessageToMsg(MainThreadHandler.LIV_CHAT_END, msg);
                    break;
            }
        }
    }

    /**
     * Private so the only instance is the one held by the holder class.
     */
    private LIVManager() {
    }

    /**
     * The holder class is initialised only when getInstance first runs, and the JVM makes that
     * initialisation happen once across threads.
     */
    private static class live800Instance {
        private static final LIVManager INSTANCE = new LIVManager();
    }

    public static LIVManager getInstance() {
        return live800Instance.INSTANCE;
    }


    /**
     * Turns the config POST result into one listener callback: success only when the code equals
     * ON_REQUEST_SUCCESS, otherwise an error carrying the server's own code and msg.
     */
    class LIVResponse implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener<JSONObject> {
        private LIVGetUserConfigtListener listener = null;
        private LIVUserInfo userInfo = null;

        public LIVResponse(LIVGetUserConfigtListener listener, LIVUserInfo userInfo) {
            this.listener = listener;

            this.userInfo = userInfo;
        }

        @Override
        public void onResponse(JSONObject response) {
            // optString returns an empty string for a missing code, so such a response takes the
            // error branch with an empty code.
            String code = response.optString("code", "");
            String msg = response.optString("msg", "");
            if (code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {
                Gson gson = new Gson();
                Log.d("TAG", "response返回值：" + code);
                LIVConnectResponse liveConnectResponse = gson.fromJson(response.toString(), LIVConnectResponse.class);
                // The response and user info are stored before the listener runs because
                // connect_main's callbacks and triedRequest read them from LIVChaterData rather
                // than from the argument.
                LIVChaterData.getInstance().setLIVConnectResponse(liveConnectResponse);
                //LIVChatData的设置
                LIVChaterData.getInstance().setInfo(userInfo);

                listener.onGetUserConfigSuccess(liveConnectResponse);

            } else {
                LIVError error = new LIVError(code, msg);
                listener.onGetUserConfigError(error);
                Log.d("TAG", "连接失败：" + "错误码__" + code + "错误描述__" + msg);
                return;
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every transport failure becomes the same NO_NETWORK error; the Volley details are
            // only logged.
            LIVError liveError = new LIVError(LIVConstant.NO_NETWORK, LIVConstant.NO_NETWORK_INFO);

            listener.onGetUserConfigError(liveError);
            Log.e("TAG", "可能由于网络导致的失败" + error.toString());
        }
    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof LIVReceiverServiceListener) {
                // The field is set on the singleton; a binder of another type leaves
                // serviceListener unchanged.
                LIVManager.getInstance().serviceListener = (LIVReceiverServiceListener) service;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


    /**
     * 通过Handler在主线程处理连接超时、会话开始、会话结束和其他消息。
     */
    class MainThreadHandler {
        /**
         * Event codes: a timeout, a chat begin and a chat end finish or end the connect, while
         * other messages are only passed on to LIVReceiver.
         */
        private final static int TIME_OUT = 1;
        private final static int LIV_CHAT_BEGIN = 2;
        private final static int LIV_CHAT_END = 3;
        private final static int LIV_CHAT_OTHER = 4;

        /**
         * Latch that lets only the first of TIME_OUT and LIV_CHAT_BEGIN finish the connect; the
         * later one is ignored. Each connect builds a new handler, so the latch starts false every
         * time.
         */
        private boolean isRun = false;
        private LIVConnecttListener listener = null;

        public MainThreadHandler(LIVConnecttListener listener) {
            this.listener = listener;
        }

        /**
         * new Handler() binds to the looper of the thread that builds this object, which is the
         * caller's looper because connect_main runs from a Runnable posted there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For TIME_OUT and LIV_CHAT_BEGIN the message object is null, so the cast yields
                // null and only the end and other cases use it.
                LIVMessage message = (LIVMessage) msg.obj;
                switch (msg.what) {
                    case TIME_OUT:
                        if (!isRun) {
                            isRun = true;
                            Log.d("TAG", "超时异常");
                            LIVError error = new LIVError(LIVConstant.TIME_OUT, LIVConstant.TIME_OUT_INFO);
                            // On timeout polling is stopped, the connect fails with TIME_OUT and
                            // the flag is released.
                            serviceListener.stopTimerTask();
                            listener.onConnectError(error);
                            isConnect = false;
                        }
                        // The timer is stopped on every TIME_OUT, even when a chat begin already
                        // latched the handler.
                        stopTimer();
                        break;
                    case LIV_CHAT_BEGIN:
                        if (!isRun) {
                            isRun = true;
                            // The begin case does not stop the timer: if it fires later, isRun is
                            // already true, so TIME_OUT only stops the timer and the listener
                            // hears success once.
                            LIVDataManager.updataConversationForIsBegin(LIVChaterData.getInstance().getContext(), LIVDataForDB.getInstance().getConversationBean());
                            listener.onConnectSuccess();
                            isConnect = false;
                        }
                        break;
                    case LIV_CHAT_END:
                        ;
                        // A chat end stops polling before the message reaches the receiver
                        // listeners.
                        serviceListener.stopTimerTask();
                        LIVReceiver.getInstance().setMessage(message);
                        break;
                    case LIV_CHAT_OTHER:
                        LIVReceiver.getInstance().setMessage(message);
                        break;
                }
            }
        };
        private Timer mTimer = null;
        private TimerTask mTimerTask = null;

        /**
         * Schedules a single TIME_OUT after time_out milliseconds. stopTimer cancels and nulls
         * both objects, which matters because java.util.Timer refuses new tasks once cancelled, so
         * every start after a stop builds a fresh Timer and task.
         */
        public void startTimer(final Long time_out) {
            if (mTimer == null) {
                mTimer = new Timer();
            }

            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread; going through the handler moves
                        // the timeout work onto the handler's looper.
                        sendMessage(TIME_OUT);
                    }
                };
            }

            if (mTimer != null && mTimerTask != null) {
                mTimer.schedule(mTimerTask, time_out);
            }
        }

        public void stopTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }

        public void sendMessage(int what) {
            // obtainMessage takes a Message from the shared pool and targets this handler.
            handler.sendMessage(handler.obtainMessage(what));
        }

        public void sendMessageToMsg(int what, Object o) {
            handler.sendMessage(handler.obtainMessage(what, o));
        }
    }

    /**
     * try请求
     */
    private void triedRequest(final LIVConnecttListener listenter, final String operatorId, final String skillId) {
        // Probe poll that decides between resuming a running human chat and beginning a new one;
        // it looks up the stored conversation for the current target again instead of trusting the
        // current one.
        LIVConversationBean conversationBean = LIVDataManager.getLIVConversationBeanForLIVTargetConnectionBean(LIVChaterData.getInstance().getContext(), LIVDataForDB.getInstance().getTargetConnectionBean());
        if (conversationBean == null) {
            //没有会话记录，置空后直接创建新的会话
            conversationBean = null;
            LIVDataForDB.getInstance().setConversationBean(conversationBean);
            LIVDataManager.SetLastMessageTime(LIVChaterData.getInstance().getContext(), 0L);
            LIVDataForDB.getInstance().getConnectionBean().setLastAccessTime(0L);
            LIVTargetConnectionBean targetConnectionBean = LIVDataForDB.getInstance().getTargetConnectionBean();
            LIVConversationBean conversationBeanbegin = LIVDataManager.newConversationBeanForBegin(LIVChaterData.getInstance().getContext(), targetConnectionBean);
            LIVDataForDB.getInstance().setConversationBean(conversationBeanbegin);
        }
        //获取参数
        String token = LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken();
        String lastAccessTime = "0";
        LIVConnectionBean connectionBean = LIVDataForDB.getInstance().getConnectionBean();
        if (connectionBean != null) {
            lastAccessTime = connectionBean.getLastAccessTime().toString();
        }

        // Example with token abc and no history: the path ends in
        // ?token=abc&lastMsgTime=0&checkChaterFlag=1.
        String url = LIVConstant.getLivGetmsgToChatUrl() + "?" + "token=" + token + "&" + "lastMsgTime=" + lastAccessTime + "&" + "checkChaterFlag=1";
        LIVHttpDeal.getInstance().httpGet(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {//当响应值为空的时候
                    if (TextUtils.isEmpty(response)) {
                        LIVError error = new LIVError(LIVConstant.NETWORK_NULL, LIVConstant.NETWORK_NULL_INFO);
                        listenter.onConnectError(error);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                isConnect = false;
                            }
                        });
                        return;
                    }

                    JSONObject jresonse = new JSONObject(response);
                    Log.d("TAG", "单次轮训的内容" + jresonse.toString());
                    String code = jresonse.optString("code", "");
                    String msg = jresonse.optString("msg", "");
                    if (code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {

                        boolean isEndMessage = false;//判断是否有end消息
                        JSONArray jsonArray = jresonse.getJSONArray("content");
                        // An event uses its eventType as its type, and one end anywhere in the
                        // batch is enough. Example: [{"msgType":"event","eventType":"end"}] sets
                        // the flag, [{"msgType":"text"}] does not, and an empty array leaves it
                        // false so the chat is resumed.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject messageObject = (JSONObject) jsonArray.get(i);
                            String msgType = messageObject.optString("msgType", "");
                            if (msgType.equals("event")) {
                                msgType = messageObject.optString("eventType", "");
                            }
                            if (msgType.equals("end")) {
                                isEndMessage = true;
                            }
                        }
                        if (isEndMessage) {
                            Log.d("TAG", "单次轮训中有end消息，走begin消息流程");
                            // The finished conversation is marked ended before sendChatBegin
                            // replaces it with a new one.
                            LIVDataManager.updataConversationBeanForEnd(LIVChaterData.getInstance().getContext());
                            sendChatBegin(listenter, operatorId, skillId);
                        } else {
                            // Resume path: polling starts at once and the conversation becomes a
                            // chatting human chat, so closeChatting will send a chat end.
                            // serviceListener is called here without a null check.
                            serviceListener.statrtTimerTask(2000L);
                            Log.d("TAG", "正常流程直接开启轮训");
                            LIVConversationBean conversa = LIVDataForDB.getInstance().getConversationBean();
                            conversa.setChatting(true);
                            conversa.setCsMode(LIVChaterData.SERVICE_CHAT);
                            listenter.onConnectSuccess();
                            //释放标志位。
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    isConnect = false;
                                }
                            });
                        }
                    } else if (code.equals("20043") || code.equals("20036")) {
                        // These two codes take the same path as a batch that holds an end message:
                        // mark ended, then begin a new chat.
                        LIVDataManager.updataConversationBeanForEnd(LIVChaterData.getInstance().getContext());
                        sendChatBegin(listenter, operatorId, skillId);
                    } else {
                        LIVError error = new LIVError(code, msg);
                        listenter.onConnectError(error);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                isConnect = false;
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e("Tag", "轮训线程解析json出错！");
                    listenter.onConnectError(new LIVError(LIVConstant.NO_NETWORK, LIVConstant.NO_NETWORK_INFO));
                    // Unlike the other failure paths in this method, the flag is cleared at once
                    // here rather than by a posted Runnable.
                    isConnect = false;
                }
            }


        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LIVError e = new LIVError(LIVConstant.NO_NETWORK, LIVConstant.NO_NETWORK_INFO);
                listenter.onConnectError(e);
                isConnect = false;
            }
        });


    }


    /**
     * 根据消息类型交给主线程处理器处理
     *
     * @param message 收到的消息
     */
    public void setMessage(final LIVMessage message) {
        // Routes one message to the handler by content type: begin and end drive the connect latch
        // and polling, and everything else goes to the receiver listeners. It needs
        // mainThreadHandler, so it needs a prior connect.
        LIVMessageContent messageContent = message.getMessageContent();
        if (messageContent instanceof LIVChatEndMessage) {
            mainThreadHandler.sendMessageToMsg(MainThreadHandler.LIV_CHAT_END, message);
        } else if (messageContent instanceof LIVChatBeginMessage) {
            mainThreadHandler.sendMessage(MainThreadHandler.LIV_CHAT_BEGIN);
        } else {
            mainThreadHandler.sendMessageToMsg(MainThreadHandler.LIV_CHAT_OTHER, message);
        }
    }


    /**
     * Begins a new human chat. Sending success is not the connect result: the listener hears
     * success later from a LIV_CHAT_BEGIN through the handler, or a TIME_OUT error if none arrives
     * first.
     */
    private void sendChatBegin(final LIVConnecttListener listenter, final String operatorId, final String skillId) {
        LIVDataManager.SetLastMessageTime(LIVChaterData.getInstance().getContext(), 0L);
        LIVDataForDB.getInstance().getConnectionBean().setLastAccessTime(0L);
        LIVTargetConnectionBean targetConnectionBean = LIVDataForDB.getInstance().getTargetConnectionBean();
        LIVConversationBean conversationBeanbegin = LIVDataManager.newConversationBeanForBegin(LIVChaterData.getInstance().getContext(), targetConnectionBean);
        LIVDataForDB.getInstance().setConversationBean(conversationBeanbegin);
        final LIVChatBeginMessage liveChatBeginMessage = new LIVChatBeginMessage();
        // Empty strings, which the short startService overloads pass, count as absent, so the
        // begin message leaves these fields unset.
        if (!TextUtils.isEmpty(operatorId)) {
            liveChatBeginMessage.setOperatorId(operatorId);
        }
        if (!TextUtils.isEmpty(skillId)) {
            liveChatBeginMessage.setSkillId(skillId);
        }
        String prplType = LIVChaterData.getInstance().getPrplType();
        if (!TextUtils.isEmpty(prplType)) {
            liveChatBeginMessage.setPrplType(prplType);
        }
        //设置访客的地区信息
        LIVChatBeginRequest.RequestInfo requestInfo = LIVChaterData.getInstance().getRequestInfo();
        if (requestInfo != null) {
            liveChatBeginMessage.setProvince(requestInfo.getProvince());
            liveChatBeginMessage.setArea(requestInfo.getArea());
            liveChatBeginMessage.setCity(requestInfo.getCity());
        }

        LIVSender.getInstance().sendMessage(new LIVMessage(LIVChaterData.getInstance().getTime(), true, liveChatBeginMessage, "LIVChatBeginMessage"), new LIVSendMessageListener() {
            @Override
            public void onSendMessageSuccess(LIVMessage LIVmessage) {
                if (serviceListener != null) {
                    serviceListener.statrtTimerTask(2000L);
                    // 15 * 1000L is 15000 ms, so the connect fails with a timeout if no chat begin
                    // is handled within 15 seconds of a successful send.
                    mainThreadHandler.startTimer(15 * 1000L);
                }
            }

            @Override
            public void onSendMessageError(LIVMessage message, LIVError error) {
                listenter.onConnectError(error);
                isConnect = false;
            }
        });
    }

    /**
     * 重载了一下方法
     *
     * @param activity
     * @param info
     * @param operatorId
     * @param skillId
     */
    public void startService(Activity activity, LIVUserInfo info, String operatorId, String skillId) {
        // Missing arguments become empty strings, which sendChatBegin treats the same as unset
        // values.
        startService(activity, info, operatorId, skillId, "");
    }

    public void startService(Activity activity, LIVUserInfo info) {
        startService(activity, info, "", "", "");
    }

    public void startService(Activity activity, LIVUserInfo info, String operatorId, String skillId, String prplType) {
        Intent intent = new Intent(activity, LIVChatActivity.class);
        Gson gson = new Gson();
        // The user info travels to the activity as a Gson JSON string under "userInfo", and the
        // routing values travel as plain string extras.
        String userInfoJson = gson.toJson(info);
        intent.putExtra("userInfo", userInfoJson);
        intent.putExtra("userInfo", userInfoJson);
        intent.putExtra("operatorId", operatorId);
        intent.putExtra("skillId", skillId);
        intent.putExtra("prplType", prplType);
        activity.startActivity(intent);
    }

    public void startService(Activity activity, LIVUserInfo info, LIVChatBeginRequest.RequestInfo checkData, String operatorId, String skillId, String prplType) {
        startService(activity, info, operatorId, skillId, prplType);
        // Stored in LIVChaterData, where sendChatBegin reads province, area and city for the begin
        // message.
        LIVChaterData.getInstance().setRequestInfo(checkData);
    }


    /**
     * Runs off the calling thread and calls the listener on that background thread.
     * getDeleteMessageForUser removes the database rows, and this loop removes the local media
     * files; a missing user, connection or target counts as success.
     */
    public void deleteMessageForUser(final Context context, final String userAccount, final LIVDelateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LIVMessage> deleteMessages = getDeleteMessageForUser(context, userAccount);
                if (deleteMessages == null || deleteMessages.size() == 0) {
                    listener.onSuccess();
                    return;
                } else {
                    for (int i = 0; i < deleteMessages.size(); i++) {
                        LIVMessage message = deleteMessages.get(i);
                        String incomingUrl = getUrlForMediaMessage(message);
                        if (!TextUtils.isEmpty(incomingUrl)) {
                            File file = new File(incomingUrl);
                            if (file.exists()) {
                                // The result of delete is not checked, so a file that could not be
                                // removed is not reported.
                                file.delete();
                            }
                        }
                    }
                    listener.onSuccess();
                }

            }
        }).start();

    }

    /**
     * 删除全部的聊天记录
     *
     * @param listener 删除结果的监听
     */
    private void deleteAllMessage(final LIVDelateListener listener) {
        // Locks on the literal "message", the same interned String that getDeleteMessageForUser
        // locks, so the two deletions never run their message work at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized ("message") {
                    List<LIVMessage> messages = LIVDataDaoUtil.allQuery(LIVChaterData.getInstance().getContext(), LIVMessage.class);
                    if (messages == null || messages.size() == 0) {
                        listener.onSuccess();
                        return;
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        LIVMessage message = messages.get(i);
                        // Each row is deleted before its media file, and non-media messages give
                        // an empty path, so only their row goes.
                        LIVDataDaoUtil.delete(LIVChaterData.getInstance().getContext(), LIVMessage.class, message.getId());
                        String incomingUrl = getUrlForMediaMessage(message);
                        if (!TextUtils.isEmpty(incomingUrl)) {
                            File file = new File(incomingUrl);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    listener.onSuccess();
                }


            }
        }).start();
    }


    /**
     * 删除指定匿名用户的所有的聊天记录
     *
     * @param listener 删除结果的监听
     */
    public void deleteMessageForAnonymous(final LIVDelateListener listener) {
        // Uses the anonymous id saved by connect; no saved visitor or an empty account counts as
        // success with nothing deleted. deleteMessageForUser starts a second thread, so the
        // listener runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LIVUserInfoBean anonymousVisitor = LIVDataManager.getSettingForAnonymousVisitorId(LIVChaterData.getInstance().getContext());
                if (anonymousVisitor == null) {
                    listener.onSuccess();
                    return;
                } else {
                    String userAccount = anonymousVisitor.getUserAccount();
                    if (TextUtils.isEmpty(userAccount)) {
                        listener.onSuccess();
                        return;
                    }
                    deleteMessageForUser(LIVChaterData.getInstance().getContext(), userAccount, listener);
                }
            }
        }).start();
    }

    /**
     * Walks the stored chain from user to connection to targets and collects every message of
     * every target, then deletes the rows. It returns null when any link is missing, and returns
     * the collected list so the caller can still read the file paths of rows already gone.
     */
    private List<LIVMessage> getDeleteMessageForUser(Context context, String account) {
        final List<LIVMessage> messages = new ArrayList<>();
        LIVUserInfoBean userInfoBean = null;
        // These String literals are interned, so every block that names the same literal shares
        // one lock, here and in switchUser.
        synchronized ("user_info_tag") {
            userInfoBean = LIVDataManager.getLivUserInfoBeanForUserAccount(context, account);
            if (userInfoBean == null) {
                return null;
            }
        }
        LIVConnectionBean connectionBean = null;
        synchronized ("connection") {
            connectionBean = LIVDataManager.getLIVConnectionBeanForLIVUserInfoBean(context, userInfoBean);
            if (connectionBean == null) {
                return null;
            }
        }
        List<LIVTargetConnectionBean> targetConnectionBeens = null;
        synchronized ("TargetConnection") {
            targetConnectionBeens = LIVDataManager.getLIVTargetConnectionBeanForLIVConnectionBean(context, connectionBean);
            if (targetConnectionBeens == null || targetConnectionBeens.size() == 0) {
                return null;
            }
        }
        synchronized ("message") {
            for (int i = 0; i < targetConnectionBeens.size(); i++) {
                List<LIVMessage> message = LIVDataDaoUtil.getMessage(LIVChaterData.getInstance().getContext(), targetConnectionBeens.get(i), -1, -1L);
                if (message != null && message.size() != 0) {
                    messages.addAll(message);
                }
            }

            if (messages != null && messages.size() != 0) {
                for (int i = 0; i < messages.size(); i++) {
                    LIVMessage message = messages.get(i);
                    LIVDataDaoUtil.delete(LIVChaterData.getInstance().getContext(), LIVMessage.class, message.getId());
                }
            }
        }
        return messages;
    }

    /**
     * 在一个设备上需要切换用户的时候，可以调用该方法。
     *
     * @param account 用户的账号
     */
    public void switchUser(String account) {
        final Context context = LIVChaterData.getInstance().getContext();
        LIVDataForDB.getInstance().setConnectionBean(null);
        LIVDataForDB.getInstance().setTargetConnectionBean(null);
        LIVUserInfoBean userInfoBean = null;
        synchronized ("user_info_tag") {
            if (!TextUtils.isEmpty(account)) {
                //如果userid不为空就获取接口中的登录用户的信息
                userInfoBean = LIVDataManager.getLivUserInfoBeanForUserAccount(context, account);
            } else {
                //如果userId为空，则获取保存的匿名用户的信息
                userInfoBean = LIVDataManager.getSettingForAnonymousVisitorId(context);
            }
            if (userInfoBean == null) {
                return;
            }
            LIVDataForDB.getInstance().setUserInfoBean(userInfoBean);
        }

        LIVConnectionBean livConnectionBean = null;
        synchronized ("connection") {
            //根据用户信息获取连接信息
            livConnectionBean = LIVDataManager.getLIVConnectionBeanForLIVUserInfoBean(context, userInfoBean);
            if (livConnectionBean == null) {
                return;
            }
            LIVDataForDB.getInstance().setConnectionBean(livConnectionBean);
        }


        List<LIVTargetConnectionBean> targetConnectionBeans = null;
        synchronized ("TargetConnection") {
            //获取连接目标的信息
            targetConnectionBeans = LIVDataManager.getLIVTargetConnectionBeanForLIVConnectionBean(context, livConnectionBean);
            if (targetConnectionBeans == null || targetConnectionBeans.size() == 0) {
                return;
            }
            LIVTargetConnectionBean targetConnectionBean = targetConnectionBeans.get(0);
            if (targetConnectionBean == null) {
                return;
            }
            LIVDataForDB.getInstance().setTargetConnectionBean(targetConnectionBean);
        }
    }

    /**
     * Returns the local file path of voice, image and file messages and an empty string for all
     * others; TextUtils.isEmpty in the callers also covers a null path.
     */
    private String getUrlForMediaMessage(LIVMessage message) {
        String incomingUrl = "";
        LIVMessageContent messageContent = message.getMessageContent();
        if (messageContent instanceof LIVChatVoiceMessage) {
            LIVChatVoiceMessage voiceMessage = (LIVChatVoiceMessage) messageContent;
            incomingUrl = voiceMessage.getFilePath();
        } else if (messageContent instanceof LIVChatImageMessage) {
            LIVChatImageMessage chatImageMessage = (LIVChatImageMessage) messageContent;
            incomingUrl = chatImageMessage.getFilePath();
        } else if (messageContent instanceof LIVchatFileMessage) {
            LIVchatFileMessage livchatFileMessage = (LIVchatFileMessage) messageContent;
            incomingUrl = livchatFileMessage.getFilePath();
        }
        return incomingUrl;
    }

    public void stopReceiverService() {
        // Before the service binding completes, this and startReceiverService do nothing.
        if (serviceListener != null) {
            serviceListener.stopTimerTask();
        }
    }

    public void startReceiverService() {
        if (serviceListener != null) {
            serviceListener.statrtTimerTask(2000L);
        }
    }

    public void setServerUrl(String serverUrl) {
        // Writes a static field, so the change applies to every user of LIVConstant in the
        // process.
        LIVConstant.HOST = serverUrl;
    }

    public void setAppKey(String appKey) {
        // getLIVUserConfig reads this when building the connect request, so it has to be set
        // before connect.
        LIVConstant.APPKEY = appKey;
    }

    public void setAuthorities(String authorities) {
        LIVChaterData.getInstance().setAuthorities(authorities);
    }
}
