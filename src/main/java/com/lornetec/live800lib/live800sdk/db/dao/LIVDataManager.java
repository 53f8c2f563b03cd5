/*
 * Persists the chat SDK's local records (user info, SDK settings, connections, target connections,
 * operators, conversations and messages) through LIVDataDaoUtil, mostly as
 * find-then-insert-or-update steps. Each record type has its own string constant used as a lock,
 * so writes to one type are serialized but different types can proceed in parallel. switchUser
 * loads a user's connection, first target connection and latest conversation into the LIVDataForDB
 * singleton. Later calls such as SetLastMessageTime, the conversation flag updates and
 * addMessageForCreat work on those cached beans, so that cache must be filled first.
 */
package com.lornetec.live800lib.live800sdk.db.dao;

import android.content.Context;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVOperatorBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVSdkSettingBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVUserInfoBean;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.request.LIVUserInfo;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LIVDataManager {
    private static String TAG = "TAG";
    /**
     * These tag constants double as monitors: string literals are interned, so every synchronized
     * block on the same literal anywhere in the process shares one lock.
     */
    public static final String USER_INFO_TAG = "user_info_tag";
    public static final String SDK_SETTING_TAG = "sdk_setting";
    public static final String CONNECTION_TAG = "connection";
    public static final String TARGET_CONNECTION_TAG = "TargetConnection";
    public static final String OPERATOR_TAG = "Operator";
    public static final String CONVERSATION_TAG = "Conversation";
    public static final String MESSAGE_TAG = "message";
    /**
     * Only this target id is ever written; a stored first target connection with any other id is
     * left alone and a new row is added instead.
     */
    private static final String TARGET_ID = "live800";

    private Context context;


    /**
     * Keys on user_account, which userInfoToUserInfoBean fills from userId; when a row matches,
     * the fresh bean takes the first match's id, so update overwrites that row with all the new
     * fields instead of inserting a duplicate.
     */
    public static LIVUserInfoBean upDataUserInfo(Context context, LIVUserInfo userInfo) {
        synchronized (USER_INFO_TAG) {
            List<LIVUserInfoBean> list = LIVDataDaoUtil.queryForEqualsField(context, LIVUserInfoBean.class, "user_account", userInfo.getUserId());
            LIVUserInfoBean livUserInfoBean = userInfoToUserInfoBean(userInfo);
            if (LIVDataDaoUtil.isExistence(list)) {
                livUserInfoBean.setId(list.get(0).getId());
                LIVDataDaoUtil.update(context, LIVUserInfoBean.class, livUserInfoBean);
            } else {
                LIVDataDaoUtil.add(context, LIVUserInfoBean.class, livUserInfoBean);
            }
            return livUserInfoBean;
        }

    }

    /**
     * Acts only while no settings row exists, so the first call fixes the anonymous visitor and
     * later calls with another id change nothing. The user row for that account should be stored
     * first: if it is missing, the settings row is still added, with no visitor link, and is never
     * retried.
     */
    public static void upDateSettingForAnonymousVisitorId(Context context, String anonymousVisitorId) {
        synchronized (SDK_SETTING_TAG) {
            List<LIVSdkSettingBean> list = LIVDataDaoUtil.allQuery(context, LIVSdkSettingBean.class);
            if (list == null || list.size() <= 0) {
                LIVSdkSettingBean livSdkSettingBean = new LIVSdkSettingBean();
                LIVUserInfoBean livUserInfoBeanForUserAccount = getLivUserInfoBeanForUserAccount(context, anonymousVisitorId);
                if (livUserInfoBeanForUserAccount != null) {
                    livSdkSettingBean.setAnonymousVisitorId(livUserInfoBeanForUserAccount);
                }
                LIVDataDaoUtil.add(context, LIVSdkSettingBean.class, livSdkSettingBean);
            }
        }
    }


    /**
     * Reloads the user by the id held in the setting and returns that row, not the object held by
     * the setting; null when either the setting or its visitor link is missing.
     */
    public static LIVUserInfoBean getSettingForAnonymousVisitorId(Context context) {
        synchronized (SDK_SETTING_TAG) {
            LIVSdkSettingBean livSdkSettingBean = getLIVSdkSettingBean(context);
            if (livSdkSettingBean == null) {
                return null;
            }
            LIVUserInfoBean anonymousVisitorId = livSdkSettingBean.getAnonymousVisitorId();
            if (anonymousVisitorId == null) {
                return null;
            }
            return (LIVUserInfoBean) LIVDataDaoUtil.queryForIdField(context, LIVUserInfoBean.class, anonymousVisitorId.getId());
        }
    }

    /**
     * Re-reads the operator by id and returns its stored photo path, or an empty string when no
     * row has that id; operatorBean itself must be non-null.
     */
    public static String getPhotoLocalUrl(Context context, LIVOperatorBean operatorBean) {
        String PhotoLocalUrl = "";
        LIVOperatorBean livOperatorBean = (LIVOperatorBean) LIVDataDaoUtil.queryForIdField(context, LIVOperatorBean.class, operatorBean.getId());
        if (livOperatorBean != null) {
            PhotoLocalUrl = livOperatorBean.getPhotoLocalUrl();
        }
        return PhotoLocalUrl;
    }

    /**
     * One connection per user: a new one starts with last access time 0, while an existing one
     * only gets the new token and keeps its last access time.
     */
    public static LIVConnectionBean updateConnect(Context context, LIVUserInfoBean userInfoBean, String token) {
        synchronized (CONNECTION_TAG) {
            LIVConnectionBean connectionBean;
            connectionBean = getLIVConnectionBeanForLIVUserInfoBean(context, userInfoBean);
            if (connectionBean == null) {
                connectionBean = new LIVConnectionBean();
                connectionBean.setToken(token);
                connectionBean.setUserInfoId(userInfoBean);
                connectionBean.setLastAccessTime((long) 0);
                LIVDataDaoUtil.add(context, LIVConnectionBean.class, connectionBean);
            } else {
                connectionBean.setToken(token);
                LIVDataDaoUtil.update(context, LIVConnectionBean.class, connectionBean);
            }
            return connectionBean;
        }

    }

    /**
     * Writes to the connection cached in LIVDataForDB, not one looked up for a user, and silently
     * does nothing when no connection is cached yet.
     */
    public static void SetLastMessageTime(Context context, Long lastMessageTime) {
        synchronized (CONNECTION_TAG) {
            LIVConnectionBean livConnectionBean = LIVDataForDB.getInstance().getConnectionBean();
            if (livConnectionBean != null) {
                livConnectionBean.setLastAccessTime(lastMessageTime);
                LIVDataDaoUtil.update(context, LIVConnectionBean.class, livConnectionBean);
            }
        }
    }


    /**
     * Only the first stored target connection for this connection is examined. It is reused and
     * refreshed when its target id matches TARGET_ID; otherwise a new row is built. Both paths
     * copy the same server fields from content before writing.
     */
    public static LIVTargetConnectionBean upDateTargetConnection(Context context, LIVConnectionBean connectionBean, LIVConnectResponse.Content content) {
        synchronized (TARGET_CONNECTION_TAG) {
            List<LIVTargetConnectionBean> list = getLIVTargetConnectionBeanForLIVConnectionBean(context, connectionBean);
            LIVTargetConnectionBean target_connection = null;
            if (list != null && list.size() != 0) {
                target_connection = list.get(0);
            }
            if (target_connection == null || (!target_connection.getTargetId().equals(TARGET_ID))) {
                target_connection = new LIVTargetConnectionBean();
                target_connection.setTargetId(TARGET_ID);
                target_connection.setConnectionId(connectionBean);
                TargertConnectSetInit(content, target_connection);
                LIVDataDaoUtil.add(context, LIVTargetConnectionBean.class, target_connection);
            } else {
                TargertConnectSetInit(content, target_connection);
                LIVDataDaoUtil.update(context, LIVTargetConnectionBean.class, target_connection);
            }
            return target_connection;
        }

    }

    public static LIVMessage updataMessageForSend() {

        return null;
    }

    /**
     * Adds the operator on first sight; afterwards it writes only when the photo path changed,
     * e.g. stored "a.png" and passed "a.png" causes no update.
     */
    public static LIVOperatorBean updataOperatorForChatting(Context context, String operatorServerId, String photoLocalUrl) {
        synchronized (OPERATOR_TAG) {
            LIVOperatorBean livOperatorBean = getLIVOperatorBean(context, operatorServerId);

            if (livOperatorBean == null) {
                livOperatorBean = new LIVOperatorBean();
                livOperatorBean.setOperatorServerId(operatorServerId);
                livOperatorBean.setPhotoLocalUrl(photoLocalUrl);
                LIVDataDaoUtil.add(context, LIVOperatorBean.class, livOperatorBean);
            } else {
                if (!livOperatorBean.getPhotoLocalUrl().equals(photoLocalUrl)) {
                    livOperatorBean.setPhotoLocalUrl(photoLocalUrl);
                    LIVDataDaoUtil.update(context, LIVOperatorBean.class, livOperatorBean);
                }
            }
            return livOperatorBean;
        }

    }

    /**
     * Overwrites the routing fields and operator and also resets the evaluated and sent-message
     * flags to false, so each call starts the conversation's flags over; the chatting flag is not
     * touched.
     */
    public static LIVConversationBean updataConversationBeanForChattingMessage(Context context, LIVConversationBean livConversationBean, int csmode, String msgId, LIVOperatorBean operator_id, String routingSkillId, String routingOperatorId) {
        synchronized (CONVERSATION_TAG) {
            converstationBeanInit(csmode, msgId, operator_id, routingSkillId, routingOperatorId, livConversationBean);
            LIVDataDaoUtil.update(context, LIVConversationBean.class, livConversationBean);
            return livConversationBean;
        }

    }

    /**
     * The returned conversation is inserted but not placed in the LIVDataForDB cache here; the
     * conversation-level methods below act only on the cached one.
     */
    public static LIVConversationBean newConversationBeanForBegin(Context context, LIVTargetConnectionBean livTargetConnectionBean) {
        synchronized (CONVERSATION_TAG) {
            LIVConversationBean livConversationBean = new LIVConversationBean();
            livConversationBean.setTargetConnectionId(livTargetConnectionBean);
            livConversationBean.setChatting(false);
            LIVDataDaoUtil.add(context, LIVConversationBean.class, livConversationBean);
            // A new conversation has shown no evaluation card and no close dialog yet.
            LIVChaterData.getInstance().setPopupWindow(false);
            LIVChaterData.getInstance().setEndPopupWindow(true);
            return livConversationBean;
        }

    }

    /**
     * A null conversation is passed straight back without touching the database.
     */
    public static LIVConversationBean updataConversationForIsBegin(Context context, LIVConversationBean livConversationBean) {

        if (livConversationBean != null) {
            livConversationBean.setChatting(true);
            LIVDataDaoUtil.update(context, LIVConversationBean.class, livConversationBean);
        }
        return livConversationBean;

    }

    /**
     * Needs a conversation cached in LIVDataForDB; with none, setChatting throws
     * NullPointerException.
     */
    public static void updataConversationBeanForEnd(Context context) {
        synchronized (CONVERSATION_TAG) {
            LIVConversationBean livConversationBean = LIVDataForDB.getInstance().getConversationBean();
            livConversationBean.setChatting(false);
            LIVDataDaoUtil.update(context, LIVConversationBean.class, livConversationBean);
        }
    }

    /**
     * Same precondition as updataConversationBeanForEnd: the cached conversation must be non-null.
     */
    public static void updataConversationBeanForEvaluated(Context context) {
        synchronized (CONVERSATION_TAG) {
            LIVConversationBean livConversationBean = LIVDataForDB.getInstance().getConversationBean();
            livConversationBean.setHasEvaluated(true);
            LIVDataDaoUtil.update(context, LIVConversationBean.class, livConversationBean);
        }
    }

    /**
     * Same precondition as the other cached-conversation updates.
     */
    public static void updataConversationBeanForSentMsg(Context context) {
        synchronized (CONVERSATION_TAG) {
            LIVConversationBean livConversationBean = LIVDataForDB.getInstance().getConversationBean();
            livConversationBean.setHasSentMsg(true);
            LIVDataDaoUtil.update(context, LIVConversationBean.class, livConversationBean);
        }
    }

    /**
     * Links the message to the cached conversation and target connection before insert, so
     * switchUser must have filled the cache; if a cached bean is null the message is stored with a
     * null link. The content object is flattened to JSON first because it is stored as a string.
     */
    public static void addMessageForCreat(Context context, LIVMessage livMessage, String operatorServerId) {
        synchronized (MESSAGE_TAG) {
            livMessage.setConversationId(LIVDataForDB.getInstance().getConversationBean());
            livMessage.setTargetConnectionBean(LIVDataForDB.getInstance().getTargetConnectionBean());
            livMessage.setOperatorServerId(operatorServerId);
            livMessage.setContent(messageCntentInit(livMessage));
            LIVDataDaoUtil.add(context, LIVMessage.class, livMessage);
        }
    }

    /**
     * Re-serializing here makes edits to the message's content object reach the stored JSON;
     * updating without it would keep the old text.
     */
    public static void updataMessageForChange(final Context context, final LIVMessage livMessage) {
        synchronized (MESSAGE_TAG) {
            livMessage.setContent(messageCntentInit(livMessage));
            LIVDataDaoUtil.update(context, LIVMessage.class, livMessage);
        }
    }

    /**
     * Passes the paging arguments through unchanged; the cast needs LIVDataDaoUtil.getMessage to
     * return an ArrayList, otherwise it throws ClassCastException.
     */
    public static ArrayList<LIVMessage> pullMessage(Context context, LIVTargetConnectionBean targetConnectionBean, int beforeId, Long limit) {
        return (ArrayList<LIVMessage>) LIVDataDaoUtil.getMessage(context, targetConnectionBean, beforeId, limit);
    }

    /**
     * Gson serializes the runtime class's fields but records no class name, so reading the JSON
     * back needs the concrete content type from elsewhere.
     */
    private static String messageCntentInit(LIVMessage livMessage) {
        Gson gson = new Gson();
        return gson.toJson(livMessage.getMessageContent());
    }

    /**
     * Shared by updataConversationBeanForChattingMessage; the two flag resets belong here so every
     * routing change starts unevaluated and unsent.
     */
    private static void converstationBeanInit(int csmode, String msgId, LIVOperatorBean livOperatorBean, String routingSkillId, String routingOperatorId, LIVConversationBean livConversationBean) {
        livConversationBean.setCsMode(csmode);
        livConversationBean.setRoutingSkillId(routingSkillId);
        livConversationBean.setRoutingOperatorId(routingOperatorId);
        livConversationBean.setMsgId(msgId);
        livConversationBean.setHasEvaluated(false);
        livConversationBean.setHasSentMsg(false);
        livConversationBean.setOperatorId(livOperatorBean);
    }


    /**
     * Maps server names to local ones: mcode becomes mapExtraInfo and url becomes surveyUrl.
     * parseInt throws NumberFormatException for a non-numeric service status, which aborts the
     * caller before its add or update.
     */
    private static void TargertConnectSetInit(LIVConnectResponse.Content content, LIVTargetConnectionBean livTargetConnectionBean) {
        livTargetConnectionBean.setFileServerUrl(content.getFileServerUrl());
        livTargetConnectionBean.setServiceStatus(Integer.parseInt(content.getServiceStatus()));
        livTargetConnectionBean.setMapExtraInfo(content.getMcode());
        livTargetConnectionBean.setSurveyUrl(content.getUrl());
        livTargetConnectionBean.setMapKey(content.getMapKey());
    }

    /**
     * Leaves the id unset, so a caller must copy an existing id onto the bean before updating, as
     * upDataUserInfo does; userId becomes userAccount, the key all user lookups use.
     */
    public static LIVUserInfoBean userInfoToUserInfoBean(LIVUserInfo userInfo) {
        LIVUserInfoBean userInfoBean = new LIVUserInfoBean();
        userInfoBean.setGender(userInfo.getGender());
        userInfoBean.setName(userInfo.getName());
        userInfoBean.setMemo(userInfo.getMemo());
        userInfoBean.setLoginName(userInfo.getLoginName());
        userInfoBean.setMobileNo(userInfo.getMobileNo());
        userInfoBean.setGrade(userInfo.getGrade());
        userInfoBean.setUserAccount(userInfo.getUserId());
        return userInfoBean;
    }

    /**
     * Matches the user_info_id column against the user bean itself and returns the first match, or
     * null when none.
     */
    public static LIVConnectionBean getLIVConnectionBeanForLIVUserInfoBean(Context context, LIVUserInfoBean userInfoBean) {
        List<LIVConnectionBean> connectionBeanList = LIVDataDaoUtil.queryForEqualsField(context, LIVConnectionBean.class, "user_info_id", userInfoBean);
        if (connectionBeanList == null || connectionBeanList.size() == 0) {
            return null;
        }
        return connectionBeanList.get(0);
    }

    /**
     * After finding the connection it reloads that row by id and reads the token from the reloaded
     * copy. Returns an empty string when either lookup finds nothing.
     */
    public static String getToken(Context context, LIVUserInfoBean userInfoBean) {
        LIVConnectionBean connectionBean = getLIVConnectionBeanForLIVUserInfoBean(context, userInfoBean);
        if (connectionBean == null) {
            return "";
        }
        Integer id = connectionBean.getId();
        LIVConnectionBean livConnectionBean = (LIVConnectionBean) LIVDataDaoUtil.queryForIdField(context, LIVConnectionBean.class, id);
        if (livConnectionBean == null) {
            return "";
        }
        return livConnectionBean.getToken();
    }


    /**
     * First user whose user_account equals userAccount, or null.
     */
    public static LIVUserInfoBean getLivUserInfoBeanForUserAccount(Context context, String userAccount) {
        List<LIVUserInfoBean> list = LIVDataDaoUtil.queryForEqualsField(context, LIVUserInfoBean.class, "user_account", userAccount);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when nothing matches, so callers check for both.
     */
    public static List<LIVTargetConnectionBean> getLIVTargetConnectionBeanForLIVConnectionBean(Context context, LIVConnectionBean connectionBean) {
        List<LIVTargetConnectionBean> targetConnectionBeanList = LIVDataDaoUtil.queryForEqualsField(context, LIVTargetConnectionBean.class, "connection_id", connectionBean);
        if (targetConnectionBeanList == null || targetConnectionBeanList.size() == 0) {
            return null;
        }
        return targetConnectionBeanList;
    }

    /**
     * First operator with this server id, or null.
     */
    public static LIVOperatorBean getLIVOperatorBean(Context context, String operatorServerId) {
        List<LIVOperatorBean> list = LIVDataDaoUtil.queryForEqualsField(context, LIVOperatorBean.class, "operator_server_id", operatorServerId);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Treats the first settings row as the only one; upDateSettingForAnonymousVisitorId adds a row
     * only while none exists.
     */
    private static LIVSdkSettingBean getLIVSdkSettingBean(Context context) {
        List<LIVSdkSettingBean> settingBeanList = LIVDataDaoUtil.allQuery(context, LIVSdkSettingBean.class);
        if (settingBeanList == null || settingBeanList.size() == 0) {
            return null;
        }
        return settingBeanList.get(0);
    }

    /**
     * The three locks are taken one after another, never held together, so another thread can run
     * between the steps. Each cache slot is set even when the lookup gives null, which replaces
     * the previous user's cached beans.
     */
    public static void switchUser(Context context, LIVUserInfoBean userInfoBean) {
        LIVConnectionBean livConnectionBean;
        LIVTargetConnectionBean target_connection = null;
        synchronized (CONNECTION_TAG) {
            livConnectionBean = getLIVConnectionBeanForLIVUserInfoBean(context, userInfoBean);
            LIVDataForDB.getInstance().setConnectionBean(livConnectionBean);
        }
        synchronized (TARGET_CONNECTION_TAG) {
            List<LIVTargetConnectionBean> targetConnectionBeans = getLIVTargetConnectionBeanForLIVConnectionBean(context, livConnectionBean);
            if (targetConnectionBeans != null && targetConnectionBeans.size() != 0) {
                target_connection = targetConnectionBeans.get(0);
            }
            LIVDataForDB.getInstance().setTargetConnectionBean(target_connection);
        }

        synchronized (CONVERSATION_TAG) {
            LIVConversationBean livConversationBean = getLIVConversationBeanForLIVTargetConnectionBean(context, target_connection);
            LIVDataForDB.getInstance().setConversationBean(livConversationBean);
        }
    }


    /**
     * Unlike the other lookups, which take the first match, this returns the last element of the
     * query result. Java monitors are reentrant, so switchUser calling it while holding
     * CONVERSATION_TAG does not block.
     */
    public static LIVConversationBean getLIVConversationBeanForLIVTargetConnectionBean(Context context,
                                                                                       LIVTargetConnectionBean targetConnectionBean) {
        synchronized (CONVERSATION_TAG) {
            List<LIVConversationBean> livConversationBeans = LIVDataDaoUtil.queryForEqualsField(context,
                    LIVConversationBean.class,
                    "target_connection_id",
                    targetConnectionBean);
            if (livConversationBeans == null || livConversationBeans.size() == 0) {
                return null;
            }
            return livConversationBeans.get(livConversationBeans.size() - 1);
        }
    }


    /**
     * True only for the five listed chat content types; any other content type, or null content,
     * gives false since instanceof is false for null.
     */
    public static boolean isUserMessage(LIVMessage livMessage) {
        LIVMessageContent messageContent = livMessage.getMessageContent();
        if (messageContent instanceof LIVChatTextMessage
                || messageContent instanceof LIVChatImageMessage
                || messageContent instanceof LIVChatVoiceMessage
                || messageContent instanceof LIVChatLocationMessage
                || messageContent instanceof LIVChatSystemMessage) {
            return true;
        }
        return false;
    }
}
