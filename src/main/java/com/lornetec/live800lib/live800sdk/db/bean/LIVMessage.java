/*
 * Represents one stored chat message in the ORMLite table "message", tying it to a conversation, a
 * target connection and an operator through foreign columns. The message body is kept twice: as
 * JSON text in content, which is persisted, and as a parsed LIVMessageContent object, which is
 * not. getMessageContent rebuilds that object from content on demand, uses contentType to pick the
 * concrete message class, and caches the result for later calls. The fields without
 * @DatabaseField, progress and messageContent, exist only in memory.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatEvaluateMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatImageMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatLocationMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatSystemMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatTextMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVideoMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVChatVoiceMessage;
import com.lornetec.live800lib.live800sdk.message.chat.LIVchatFileMessage;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @ClassName: LIVMessage
 * @Description: 本地聊天消息实体
 */
@DatabaseTable(tableName = "message")
public class LIVMessage extends LIVDataBaseBean {
    /**
     * Status values for sendOrReceivedStatus. The value 3 is not defined here, and new messages
     * start at STATUS_NULL.
     */
    public static final int STATUS_NULL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_DOWNLOAD = 4;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "sent_time", columnDefinition = "VARCHAR(64)")
    private String time = null;

    /**
     * Saved in the "direction" column as a boolean; defaults to false.
     */
    @DatabaseField(columnName = "direction", columnDefinition = "BOOLEAN")
    private boolean isMeSend = false;

    /**
     * Not a database column, so a message loaded from the table always starts at -1.
     */
    private int progress = -1;

    @DatabaseField(columnName = "send_or_receive_status", columnDefinition = "SMALLINT")
    private int sendOrReceivedStatus = STATUS_NULL;

    @DatabaseField(columnName = "operator_id", foreign = true)
    private LIVOperatorBean operatorId;

    @DatabaseField(columnName = "content", columnDefinition = "TEXT")
    private String content;

    /**
     * In-memory cache of the parsed body; null until it is set or until getMessageContent parses
     * content.
     */
    private LIVMessageContent messageContent = null;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    @DatabaseField(columnName = "is_read", columnDefinition = "BOOLEAN")
    private boolean isRead = false;

    @DatabaseField(columnName = "content_type", columnDefinition = "VARCHAR(64)")
    private String contentType;

    /**
     * The column holds the id of the referenced conversation row, which the database generates
     * when that row is created.
     */
    @DatabaseField(columnName = "conversation_id", columnDefinition = "INTEGER", foreign = true)
    private LIVConversationBean conversationId;

    @DatabaseField(columnName = "target_connection", columnDefinition = "INTEGER", foreign = true)
    private LIVTargetConnectionBean targetConnectionBean;

    /**
     * Server-side operator id kept as plain text next to the foreign operatorId link.
     */
    @DatabaseField(columnName = "operator_server_id", columnDefinition = "VARCHAR(64)")
    private String operatorServerId;

    public LIVMessage() {
        super();
    }

    /**
     * Sets the parsed body but not content, so content must be filled with setContent for the body
     * to be saved and to be rebuilt after a reload.
     */
    public LIVMessage(String time, boolean isMeSend, LIVMessageContent messageContent, String contentType) {
        super();
        this.time = time;
        this.isMeSend = isMeSend;
        this.messageContent = messageContent;
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean isMeSend) {
        this.isMeSend = isMeSend;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSendOrReceivedStatus() {
        return sendOrReceivedStatus;
    }

    public void setSendOrReceivedStatus(int sendOrReceivedStatus) {
        this.sendOrReceivedStatus = sendOrReceivedStatus;
    }

    public LIVOperatorBean getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(LIVOperatorBean operatorId) {
        this.operatorId = operatorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A cached object is returned without parsing. Otherwise contentType is compared against eight
     * class names; for example "LIVChatImageMessage" makes Gson parse content into a
     * LIVChatImageMessage. contentType must not be null here, since equals is called on it. An
     * unknown type leaves the cache null, so null is returned and matching is retried on the next
     * call.
     */
    public LIVMessageContent getMessageContent() {
        Gson gson = new Gson();
        if (messageContent == null) {
            if (contentType.equals("LIVChatTextMessage")) {
                messageContent =
                        gson.fromJson(content, LIVChatTextMessage.class);
            } else if (contentType.equals("LIVChatSystemMessage")) {
                messageContent = gson.fromJson(content, LIVChatSystemMessage.class);
            } else if (contentType.equals("LIVChatImageMessage")) {
                messageContent = gson.fromJson(content, LIVChatImageMessage.class);
            } else if (contentType.equals("LIVChatVoiceMessage")) {
                messageContent = gson.fromJson(content, LIVChatVoiceMessage.class);
            } else if (contentType.equals("LIVChatLocationMessage")) {
                messageContent = gson.fromJson(content, LIVChatLocationMessage.class);
            } else if (contentType.equals("LIVchatFileMessage")) {
                messageContent = gson.fromJson(content, LIVchatFileMessage.class);
            } else if (contentType.equals("LIVChatVideoMessage")) {
                messageContent = gson.fromJson(content, LIVChatVideoMessage.class);
            } else if (contentType.equals("LIVChatEvaluateMessage")) {
                messageContent = gson.fromJson(content, LIVChatEvaluateMessage.class);
            }
        }
        return messageContent;
    }

    /**
     * Replaces the cached body only; content is left unchanged.
     */
    public void setMessageContent(LIVMessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public LIVConversationBean getConversationId() {
        return conversationId;
    }

    public void setConversationId(LIVConversationBean conversationId) {
        this.conversationId = conversationId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LIVTargetConnectionBean getTargetConnectionBean() {
        return targetConnectionBean;
    }

    public void setTargetConnectionBean(LIVTargetConnectionBean targetConnectionBean) {
        this.targetConnectionBean = targetConnectionBean;
    }

    public String getOperatorServerId() {
        return operatorServerId;
    }

    public void setOperatorServerId(String operatorServerId) {
        this.operatorServerId = operatorServerId;
    }
}
