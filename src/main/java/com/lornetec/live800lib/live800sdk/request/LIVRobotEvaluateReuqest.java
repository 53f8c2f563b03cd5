/*
 * Describes a robot evaluation event. The constructor wraps question, id and value in a nested
 * Evaluate object, and the message and event types start as "event" and "evaluate" but can be
 * changed through setters. The remark text is not a constructor argument and has to be set on the
 * nested Evaluate afterwards.
 */
package com.lornetec.live800lib.live800sdk.request;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

public class LIVRobotEvaluateReuqest extends LIVRequest {
    /**
     * The field initializer runs before the constructor body, so the key is read from the shared
     * chatter data when the request is built, not when it is sent.
     */
    private String uniquekey = LIVChaterData.getInstance().getUniqueKey();
    private String msgType = "event";
    private String eventType = "evaluate";
    private Evaluate evaluate = null;


    public void setUniquekey(String uniquekey) {
        this.uniquekey = uniquekey;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEvaluate(Evaluate evaluate) {
        this.evaluate = evaluate;
    }


    public static class Evaluate {
        private String question = "";
        private String id = "";
        private String value = "";
        /**
         * Starts empty; the sender fills it with the remark through setContent after construction.
         */
        private String content = "";

        public Evaluate(String question, String id, String value) {
            this.question = question;
            this.id = id;
            this.value = value;
        }

        public String getContent() {
            return content;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setContent(String content) {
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

    }

    public LIVRobotEvaluateReuqest(String question, String id, String value) {

        evaluate = new Evaluate(question, id, value);

    }

    public String getUniquekey() {
        return uniquekey;
    }


    public String getMsgType() {
        return msgType;
    }

    public String getEventType() {
        return eventType;
    }

    public Evaluate getEvaluate() {
        return evaluate;
    }
}
