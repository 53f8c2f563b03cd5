package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * 机器人回答的评价。question and id identify the robot answer being rated (as in
 * LIVRobotTextMessage), value is the rating and content an optional remark.
 */
public class LIVRobotEvaluateMessage extends LIVRobotMessage {
    private String question = "";
    private String id = "";
    private String value = "";
    private String content = "";

    public LIVRobotEvaluateMessage(String question, String id, String value, String content) {
        this.question = question;
        this.id = id;
        this.value = value;
        this.content = content;
    }

    public String getQuestion() {
        return question;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getContent() {
        return content;
    }
}
