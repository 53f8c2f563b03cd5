/*
 * Supplies server endpoint URLs, paired error codes and messages, and three settings read from the
 * app's string resources. HOST and APPKEY are filled once, when the class is first loaded. They
 * are read from the liv_server_url and liv_app_key resources through the context held in the
 * LIVChaterData singleton, so that context must be set before any member of this class is first
 * used. Each URL getter appends a fixed path to HOST at call time.
 */
package com.lornetec.live800lib.live800sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

public class LIVConstant {

    public static final int IMAGE_MAX_HIGHT = 960;
    public static final int IMAGE_MAX_WITH = 540;
    /**
     * Read once at class load. If the liv_server_url resource is empty the value is "", and the
     * URL getters then return bare paths such as "/init/getInfo".
     */
    public static String HOST = getWeburl(LIVChaterData.getInstance().getContext());
    /**
     * Also read once at class load, from the liv_app_key resource, with an empty value mapped to
     * "".
     */
    public static String APPKEY = getServiceAccount(LIVChaterData.getInstance()
            .getContext());

    public static final String LIV_CHANNEL_TYPE = "sdkchat";

    /**
     * The URLs are built on each call, so a reassigned HOST is picked up.
     */
    public static String getLivConnectRequestUrl() {
        return HOST + "/init/getInfo";
    }

    public static String getLivSendmsgToRobotUrl() {
        return HOST + "/sendMsgToRobot";
    }

    public static final String LIV_MOBILEOS_NAME = "android";
    public static final String LIV_ROBOT_MSGTYPE = "event";
    public static final String LIV_ROBOT_EVENTTYPE = "begin";

    /************错误*************/
    public static final String NO_NETWORK = "19999";// 网络请求失败
    public static final String NO_NETWORK_INFO = "网络请求失败";
    public static final String JSON_ERROR = "19998";
    public static final String JSON_ERROR_INFO = "json解析出错";
    public static final String IO_ERROR = "19997";
    public static final String IO_ERROR_INFO = "文件io异常";
    public static final String NETWORK_NULL = "19996";
    public static final String NETWORK_NULL_INFO = "服务器未返回值,引起的错误！";
    public static final String SELECT_ERRO_METHOD = "19995";
    public static final String SELECT_ERRO_METHOD_INFO = "调用了不正确的方法";
    public static final String SERVICE_NULL = "19994";
    public static final String SERVICE_NULL_INFO = "客服不在线，请稍后再试";
    public static final String TIME_OUT = "19993";
    public static final String TIME_OUT_INFO = "超时异常";
    public static final String GET_MSG_ID_NULL = "19992";
    public static final String GET_MSG_ID_NULL_INFO = "未获取到消息记录id";

    public static final String ON_REQUEST_SUCCESS = "0";

    public static final String MANAGER_BROADCASTRECEIVER_NAME = "com.live800sdk.manager";

    public static String getLivSendmsgToChatUrl() {
        return HOST + "/operator/sendMsg";
    }

    public static String getLivGetmsgToChatUrl() {
        return HOST + "/operator/getMsg";
    }

    /**
     * The resource id is resolved with the singleton's context, while the string is read through
     * the argument's resources, so both should belong to the same app. A null or empty string
     * comes back as "".
     */
    public static String getServiceAccount(Context context) {
        String serviceAccount = context.getResources().getString(
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "string",
                        "liv_app_key"));
        if (TextUtils.isEmpty(serviceAccount))
            return "";
        else
            return serviceAccount;
    }

    /**
     * Same lookup as getServiceAccount, for the liv_media_directory resource; empty maps to "".
     */
    public static String getCachePath(Context context) {
        String cachePath = context.getResources().getString(
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "string",
                        "liv_media_directory"));
        if (TextUtils.isEmpty(cachePath))
            return "";
        else
            return cachePath;
    }

    /**
     * Supplies HOST at class load. An empty liv_server_url resource yields "", not an error.
     */
    public static String getWeburl(Context context) {
        String weburl = context.getResources().getString(
                MResource.getIdByName(LIVChaterData.getInstance().getContext(), "string",
                        "liv_server_url"));
        if (TextUtils.isEmpty(weburl))
            return "";
        else
            return weburl;
    }

}
