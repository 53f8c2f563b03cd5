/*
 * Maps one row of the sdk_setting table through ORMLite, holding a device token string, a stored
 * database version number and a link to a LIVUserInfoBean row; the class itself is only plain
 * getters and setters.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sdk_setting")
public class LIVSdkSettingBean extends LIVDataBaseBean {
    @DatabaseField(columnName = "device_token", columnDefinition = "VARCHAR(128)")
    private String deviceToken;
    @DatabaseField(columnName = "db_version", columnDefinition = "INTEGER")
    private int dbVersion;
    /**
     * With foreign = true, ORMLite stores the linked user row's id in anonymous_visitor_id rather
     * than copying its fields, so a loaded setting may carry a user object with only its id
     * filled.
     */
    @DatabaseField(columnName = "anonymous_visitor_id", foreign = true)
    private LIVUserInfoBean anonymousVisitorId;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public LIVUserInfoBean getAnonymousVisitorId() {
        return anonymousVisitorId;
    }

    public void setAnonymousVisitorId(LIVUserInfoBean anonymousVisitorId) {
        this.anonymousVisitorId = anonymousVisitorId;
    }
}
