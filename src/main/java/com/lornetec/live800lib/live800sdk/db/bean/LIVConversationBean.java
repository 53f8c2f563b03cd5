/*
 * Maps one row of the ORMLite table "conversation", which records the state of a single chat
 * session: its target connection, mode, routing ids, operator, message-record id and three status
 * flags. Each field carries @DatabaseField, so ORMLite reads and writes it by column name. The
 * foreign fields keep only the referenced row's id in their column.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "conversation")
public class LIVConversationBean extends LIVDataBaseBean {

    /**
     * Assigned by the database when the row is created; it reads 0 on a bean that has not been
     * inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * As a foreign field, only the referenced connection row's id is stored. A bean read back
     * holds an object with just that id filled in unless it is refreshed.
     */
    @DatabaseField(columnName = "target_connection_id", foreign = true)
    private LIVTargetConnectionBean targetConnectionId;

    /**
     * Plain integer mode value; the bean itself does not restrict its range.
     */
    @DatabaseField(columnName = "cs_mode", columnDefinition = "INTEGER")
    private int csMode;

    @DatabaseField(columnName = "routing_operator_id", columnDefinition = "VARCHAR(64)")
    private String routingOperatorId;

    @DatabaseField(columnName = "routing_skill_id", columnDefinition = "VARCHAR(64)")
    private String routing_skill_id;

    /**
     * Stores the id of an operator table row, not the operator's server-side id.
     */
    @DatabaseField(columnName = "operator_id", foreign = true)
    private LIVOperatorBean operatorId;

    @DatabaseField(columnName = "msg_id", columnDefinition = "VARCHAR(64)")
    private String msgId;

    /**
     * Primitive flags start false on a new bean, so an unset flag is saved as false.
     */
    @DatabaseField(columnName = "is_chatting", columnDefinition = "BOOLEAN")
    private boolean isChatting;

    @DatabaseField(columnName = "has_evaluated", columnDefinition = "BOOLEAN")
    private boolean hasEvaluated;

    @DatabaseField(columnName = "has_sent_msg", columnDefinition = "BOOLEAN")
    private boolean has_sent_msg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LIVTargetConnectionBean getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(LIVTargetConnectionBean targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    public int getCsMode() {
        return csMode;
    }

    public void setCsMode(int csMode) {
        this.csMode = csMode;
    }

    public String getRoutingOperatorId() {
        return routingOperatorId;
    }

    public void setRoutingOperatorId(String routingOperatorId) {
        this.routingOperatorId = routingOperatorId;
    }

    public String getRouting_skill_id() {
        return routing_skill_id;
    }

    /**
     * Writes the same field as setRouting_skill_id; either setter may be used.
     */
    public void setRoutingSkillId(String rutingSkillId) {
        this.routing_skill_id = rutingSkillId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isChatting() {
        return isChatting;
    }

    public void setChatting(boolean chatting) {
        isChatting = chatting;
    }

    public boolean isHasEvaluated() {
        return hasEvaluated;
    }

    public void setHasEvaluated(boolean hasEvaluated) {
        this.hasEvaluated = hasEvaluated;
    }

    public boolean isHasSentMsg() {
        return has_sent_msg;
    }

    public void setHasSentMsg(boolean has_sent_msg) {
        this.has_sent_msg = has_sent_msg;
    }

    public void setRouting_skill_id(String routing_skill_id) {
        this.routing_skill_id = routing_skill_id;
    }

    public LIVOperatorBean getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(LIVOperatorBean operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Nested beans print through their own toString, so the operator part shows its id and photo
     * URLs but not its server id.
     */
    @Override
    public String toString() {
        return "LIVConversationBean{" +
                "id=" + id +
                ", targetConnectionId=" + targetConnectionId +
                ", csMode=" + csMode +
                ", routingOperatorId='" + routingOperatorId + '\'' +
                ", routing_skill_id='" + routing_skill_id + '\'' +
                ", operatorId=" + operatorId +
                ", msgId='" + msgId + '\'' +
                ", isChatting=" + isChatting +
                ", hasEvaluated=" + hasEvaluated +
                ", has_sent_msg=" + has_sent_msg +
                '}';
    }
}
