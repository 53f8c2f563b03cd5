/*
 * Keeps the four current rows in one lazily created singleton. getInstance hands out the same
 * object each time. Each getter returns whatever its setter last stored, with no database access.
 */
package com.lornetec.live800lib.live800sdk.db.dao;

import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVUserInfoBean;

/**
 * Process-wide cache of the current rows: user, connection, target connection and conversation.
 * Any of them may be null until connect or switchUser has stored one. Fields are plain and
 * unsynchronized, like LIVChaterData.
 */
public class LIVDataForDB {

    /**
     * Beans are shared by reference, so a caller that changes a returned bean changes what every
     * later getter sees.
     */
    private LIVUserInfoBean userInfoBean = null;

    private LIVConnectionBean connectionBean = null;

    private LIVTargetConnectionBean targetConnectionBean = null;

    private LIVConversationBean conversationBean = null;

    /**
     * Private, so the only instance is the one the holder creates.
     */
    private LIVDataForDB() {
    }

    public static LIVDataForDB getInstance() {
        return LIVDataForDBInstance.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call. Class initialization runs once, so
     * the instance is created exactly once even if several threads make that first call.
     */
    private static class LIVDataForDBInstance {
        private static final LIVDataForDB INSTANCE = new LIVDataForDB();
    }

    public LIVUserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(LIVUserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public LIVConnectionBean getConnectionBean() {
        return connectionBean;
    }

    public void setConnectionBean(LIVConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public LIVTargetConnectionBean getTargetConnectionBean() {
        return targetConnectionBean;
    }

    public void setTargetConnectionBean(LIVTargetConnectionBean targetConnectionBean) {
        this.targetConnectionBean = targetConnectionBean;
    }

    public LIVConversationBean getConversationBean() {
        return conversationBean;
    }

    public void setConversationBean(LIVConversationBean conversationBean) {
        this.conversationBean = conversationBean;
    }
}
