/*
 * Maps a row of the target_connection table through ORMLite, tying a target id string to a parent
 * LIVConnectionBean row and carrying per-target strings such as a file server URL, a survey URL
 * and map key data, plus an integer service status. LIVDataDaoUtil.getMessage uses an instance of
 * this bean as the match value when it selects the conversations belonging to one target
 * connection. Apart from the field mappings, the class has only accessors and a toString that
 * joins every field.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "target_connection")
public class LIVTargetConnectionBean extends LIVDataBaseBean {
    /**
     * ORMLite lets the database assign this id on insert and writes it back to the field after
     * create, so a bean not yet saved still holds 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "target_id", columnDefinition = "VARCHAR(128)")
    private String targetId;
    @DatabaseField(columnName = "file_server_url", columnDefinition = "VARCHAR(1024)")
    private String fileServerUrl;
    @DatabaseField(columnName = "service_status", columnDefinition = "SMALLINT")
    private int serviceStatus;
    @DatabaseField(columnName = "survey_url", columnDefinition = "VARCHAR(5120)")
    private String surveyUrl;
    @DatabaseField(columnName = "map_key", columnDefinition = "VARCHAR(128)")
    private String mapKey;
    @DatabaseField(columnName = "map_extra_info", columnDefinition = "VARCHAR(512)")
    private String mapExtraInfo;
    /**
     * Holds the parent connection as a foreign object, so only its id is stored in connection_id,
     * declared INTEGER here.
     */
    @DatabaseField(columnName = "connection_id", columnDefinition = "INTEGER", foreign = true)
    private LIVConnectionBean connectionId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getMapExtraInfo() {
        return mapExtraInfo;
    }

    public void setMapExtraInfo(String mapExtraInfo) {
        this.mapExtraInfo = mapExtraInfo;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public LIVConnectionBean getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(LIVConnectionBean connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Labels and values run together with no separators, for example id 3 and target "a" start the
     * text as "id:3target_id:a", and the connection is printed through its own toString.
     */
    public String toString(){
        return "id:" + id + "target_id:" + targetId + "fileServerUrl:" + fileServerUrl + "service_status:" + serviceStatus
                + "survey_url:" + surveyUrl + "map_key:" + mapKey + "map_extra_info:" + mapExtraInfo + "connecttion_id" + connectionId;
    }
}
