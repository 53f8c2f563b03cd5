/*
 * A mutable holder for a robot voice reply. It is filled field by field through setters after the
 * empty constructor.
 */
package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * Robot voice reply: a link to the audio with its length and title. Every string field starts as
 * "", as in LIVRobotTextMessage.
 */
public class LIVRobotVoiceMessage extends LIVRobotMessage {
    private String question = "";
    private String id = "";
    private String chatDetailId = "";
    private String link = "";
    /**
     * Kept as text exactly as it is set; nothing here parses it or fixes a unit.
     */
    private String time = "";
    private String title = "";

    /**
     * Stays NOT_NEED_EVA (0) until setNeedEva is called.
     */
    private int needEva = LIVRobotMessage.NOT_NEED_EVA;

    public LIVRobotVoiceMessage() {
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

    /**
     * Any int is accepted as is; there is no range check against the LIVRobotMessage constants.
     */
    public void setNeedEva(int needEva) {
        this.needEva = needEva;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
