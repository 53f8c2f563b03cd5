/*
 * Holds one robot text reply: the reply content plus the question, id, chatDetailId and needEva
 * values that RobotTextMessageHandler copies from the server's message body.
 */
package com.lornetec.live800lib.live800sdk.message.robot;

public class LIVRobotTextMessage extends LIVRobotMessage{
    private String content = "";
    private String question  = "";
    private String id = "";
    private String chatDetailId = "";

    /**
     * Starts at NOT_NEED_EVA (0). The setter accepts any int, and the handler passes the parsed
     * needEva field here.
     */
    private int needEva = LIVRobotMessage.NOT_NEED_EVA;

    public LIVRobotTextMessage(String content){
        this.content = content;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatDetailId() {
        return chatDetailId;
    }

    public void setChatDetailId(String chatDetailId) {
        this.chatDetailId = chatDetailId;
    }

    public int getNeedEva() {
        return needEva;
    }

    public void setNeedEva(int needEva) {
        this.needEva = needEva;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
