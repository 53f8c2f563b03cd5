/*
 * Holds the chat session's shared state in one process-wide instance: the app context, user and
 * connect data, device token, message and routing ids, and several dialog and status flags.
 * Callers reach it through getInstance. The fields are plain, unsynchronized values that any
 * caller can read or overwrite. The context must be set through setContext before getDeviceToken
 * has to create a token and before LIVConstant is first loaded, since both read it.
 */
package com.lornetec.live800lib.live800sdk.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lornetec.live800lib.live800sdk.request.LIVChatBeginRequest;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class LIVChaterData {

    /**
     * Stays null until setContext is called; getDeviceToken dereferences it whenever it has to
     * create a token.
     */
    private Context context = null;

    private String photoUrl = "";

    private LIVUserInfo info = null;
    private LIVConnectResponse connectResponse = null;

    /**
     * Null until setDeviceToken is called or getDeviceToken creates one.
     */
    private String deviceToken = null;

    private String uniqueKey = null;

    private String lastMsgTime = "";

    public static final int SERVICE_CHAT = 0;
    public static final int SERVICE_ROBOT = 1;
    public static final int SERVICE_NULL = -1;

    private String msgId = "";

    /**
     * Boxed Boolean shared by two accessor pairs: getIsSendMessage/setIsSendMessage and
     * getSendMessage/setSendMessage read and write this same field.
     */
    private Boolean isSendMessage = false;//  是否已发送消息;

    private boolean isEvaluate = false;

    private String prplType = "";

    /**
     * 路由技能组id
     */
    private String rutingSkillId = "";
    /**
     *  路由到的客服id
     */
    private String routingOperatorId = "";
    /**
     * 请求信息
     */
    private LIVChatBeginRequest.RequestInfo requestInfo;

    /**
     * Null until setRequestInfo is called.
     */
    public LIVChatBeginRequest.RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(LIVChatBeginRequest.RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public String getRutingSkillId() {
        return rutingSkillId;
    }

    public void setRutingSkillId(String rutingSkillId) {
        this.rutingSkillId = rutingSkillId;
    }

    public String getRoutingOperatorId() {
        return routingOperatorId;
    }

    public void setRoutingOperatorId(String routingOperatorId) {
        this.routingOperatorId = routingOperatorId;
    }

    private boolean isPopupWindow = false;// 是否弹出对话框，默认没有弹出

    /**
     * Defaults to true, unlike isPopupWindow, which starts false.
     */
    private boolean isEndPopupWindow = true;// 是否弹出结束聊天对话框

    public String getPrplType() {
        return prplType;
    }

    public void setPrplType(String prplType) {
        this.prplType = prplType;
    }

    public Boolean getIsSendMessage() {
        return isSendMessage;
    }

    public void setIsSendMessage(Boolean isSendMessage) {
        this.isSendMessage = isSendMessage;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(boolean evaluate) {
        isEvaluate = evaluate;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    private LIVChaterData() {
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setLastMsgTime(String lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getLastMsgTime() {
        return lastMsgTime;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public LIVUserInfo getInfo() {
        return info;
    }

    public void setInfo(LIVUserInfo info) {
        this.info = info;
    }

    /**
     * Creates a random UUID only when the token is null or empty, then keeps it. Later calls
     * return the same value until setDeviceToken replaces it, and setting "" makes the next call
     * create a new one.
     */
    public String getDeviceToken() {
        if (TextUtils.isEmpty(deviceToken)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceToken = UUID.randomUUID().toString();
        }
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LIVConnectResponse getLIVConnectResponse() {
        return connectResponse;
    }

    public void setLIVConnectResponse(LIVConnectResponse connectResponse) {
        this.connectResponse = connectResponse;
    }

    /**
     * 当前时间戳（毫秒）
     */
    public String getTime() {
        // Milliseconds since the epoch as a decimal string, read fresh on each call.
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * 获取异常的堆栈信息
     */
    public String getErrorInfo(Throwable throwable) {
        // The stack trace is printed into an in-memory StringWriter. Closing the PrintWriter
        // flushes it before the collected text is returned.
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    public static LIVChaterData getInstance() {
        return live800Instance.INSTANCE;
    }

    /**
     * The JVM initializes this holder only on first access to INSTANCE, so the singleton is
     * created once and lazily without explicit locking.
     */
    private static class live800Instance {
        private static final LIVChaterData INSTANCE = new LIVChaterData();
    }

    public Boolean getSendMessage() {
        return isSendMessage;
    }

    public void setSendMessage(Boolean sendMessage) {
        isSendMessage = sendMessage;
    }

    public boolean isPopupWindow() {
        return isPopupWindow;
    }

    public void setPopupWindow(boolean popupWindow) {
        this.isPopupWindow = popupWindow;
    }

    public boolean isEndPopupWindow() {
        return isEndPopupWindow;
    }

    public void setEndPopupWindow(boolean endPopupWindow) {
        isEndPopupWindow = endPopupWindow;
    }

    private String authorities; /* 需要在Mainfest.xml中配置provider中添加authorities */

    public String getAuthorities() {
        return authorities;
    }

    public void setAuthorities(String authorities) {
        this.authorities = authorities;
    }
}
