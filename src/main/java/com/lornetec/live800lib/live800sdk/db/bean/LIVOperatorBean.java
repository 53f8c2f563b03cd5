/*
 * Maps one row of the ORMLite table "operator", storing an operator's remote and local photo paths
 * and server-side id. The message and conversation tables link to it through foreign operator_id
 * columns that hold this row's generated id.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "operator")
public class LIVOperatorBean extends LIVDataBaseBean {

    /**
     * Generated by the database on insert. This is the value other tables store, not
     * operatorServerId.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "photo_remote_url", columnDefinition = "VARCHAR(5120)")
    private String photoRemoteUrl;

    @DatabaseField(columnName = "photo_local_url", columnDefinition = "VARCHAR(5120)")
    private String photoLocalUrl;

    /**
     * Text id kept separate from the generated row id, in a VARCHAR(5120) column like both photo
     * fields.
     */
    @DatabaseField(columnName = "operator_server_id", columnDefinition = "VARCHAR(5120)")
    private String operatorServerId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhotoRemoteUrl() {
        return photoRemoteUrl;
    }

    public void setPhotoRemoteUrl(String photoRemoteUrl) {
        this.photoRemoteUrl = photoRemoteUrl;
    }

    public String getPhotoLocalUrl() {
        return photoLocalUrl;
    }

    public void setPhotoLocalUrl(String photoLocalUrl) {
        this.photoLocalUrl = photoLocalUrl;
    }

    public String getOperatorServerId() {
        return operatorServerId;
    }

    public void setOperatorServerId(String operatorServerId) {
        this.operatorServerId = operatorServerId;
    }

    /**
     * Leaves out operatorServerId, so that id does not appear when this bean, or a bean that
     * prints it, is logged.
     */
    @Override
    public String toString() {
        return "LIVOperatorBean{" +
                "id=" + id +
                ", photoRemoteUrl='" + photoRemoteUrl + '\'' +
                ", photoLocalUrl='" + photoLocalUrl + '\'' +
                '}';
    }
}
