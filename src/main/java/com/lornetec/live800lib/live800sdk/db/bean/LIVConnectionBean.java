package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user: the server token and the time of the last received message, which is sent
 * as lastMsgTime when polling. Target connections refer to this row through connection_id.
 */
@DatabaseTable(tableName = "connection")
public class LIVConnectionBean extends LIVDataBaseBean {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "token", columnDefinition = "VARCHAR(1024)")
    private String token;

    /**
     * Only the user's id is stored, so a queried bean holds just that id.
     */
    @DatabaseField(columnName = "user_info_id", columnDefinition = "INTEGER", foreign = true)
    private LIVUserInfoBean userInfoId;

    /**
     * 最后一条消息的时间戳（毫秒）
     */
    @DatabaseField(columnName = "last_access_time", columnDefinition = "BIGINT")
    private Long lastAccessTime;

    public LIVConnectionBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LIVUserInfoBean getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(LIVUserInfoBean userInfoId) {
        this.userInfoId = userInfoId;
    }

    public Long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    @Override
    public String toString() {
        return "LIVConnectionBean{" +
                "id=" + id +
                ", userInfoId=" + userInfoId +
                ", lastAccessTime=" + lastAccessTime +
                '}';
    }
}
