/*
 * Holds the state of a two-level evaluation card in a chat: two lists of content/value options,
 * the chosen first- and second-level values, a free-text remark, the selected positions, a message
 * id and a UI status. The constant comments describe three statuses. At DEFAULT_STATUS both levels
 * can be clicked, at CLICKABLE_STATUS only the second level can, and at NON_CLICKABLE_STATUS
 * nothing can. The class itself enforces no order between them and stores whatever status is set.
 * Positions live in PositionBean and start at -1, before any valid list index.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class LIVChatEvaluateMessage extends LIVMessageContent {

    /**
     * 为初始化状态，可以点击一级和二级评价内容
     */
    public static final int DEFAULT_STATUS = 0;
    /**
     * 为第一次提交评价状态，可以点击二级评价内容
     */
    public static final int CLICKABLE_STATUS = 1;
    /**
     * 为最终评价状态，所有UI都不可点击
     */
    public static final int NON_CLICKABLE_STATUS = 2;

    /**
     * The string fields start as empty strings rather than null; only the setters or the
     * two-argument constructor can replace them.
     */
    private String value = "";

    private String secondValue = "";

    /**
     * 评价备注（用户输入的文字）
     */
    private String content = "";

    /**
     * Starts with both positions at -1; setPositionBean replaces the whole object.
     */
    private PositionBean positionBean = new PositionBean();

    private String msgId = "";

    public String getMsgId() {
        return msgId;
    }

    /**
     * Both lists start empty, and the getters return the live lists, so a caller that edits a
     * returned list changes this message.
     */
    private ArrayList<EvaluationBean> evaluationByLv1List = new ArrayList<>();
    private ArrayList<EvaluationBean> evaluationByLv2List = new ArrayList<>();

    /**
     * Starts at DEFAULT_STATUS, so a new card lets both levels be clicked.
     */
    private int status = DEFAULT_STATUS;

    /**
     * Sets only value and content; secondValue, msgId, lists, positions and status keep their
     * defaults.
     */
    public LIVChatEvaluateMessage(String value, String content) {
        this.value = value;
        this.content = content;
    }

    public LIVChatEvaluateMessage() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints only value, content and msgId; secondValue, the lists, positions and status are
        // left out.
        return "LIVChatEvaluateMessage{" +
                "value='" + value + '\'' +
                ", content='" + content + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }

    /**
     * One selectable option, pairing display content with a value; the no-argument constructor
     * leaves both null.
     */
    public static class EvaluationBean {
        private String content;
        private String value;

        public EvaluationBean(String content, String value) {
            this.content = content;
            this.value = value;
        }

        public EvaluationBean() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Selected indices in the level-one and level-two lists; -1 lies below any valid index.
     */
    public static class PositionBean {
        private int lv1Position = -1;
        private int lv2Position = -1;

        public int getLv1Position() {
            return lv1Position;
        }

        public void setLv1Position(int lv1Position) {
            this.lv1Position = lv1Position;
        }

        public int getLv2Position() {
            return lv2Position;
        }

        public void setLv2Position(int lv2Position) {
            this.lv2Position = lv2Position;
        }
    }

    public ArrayList<EvaluationBean> getEvaluationByLv1List() {
        return evaluationByLv1List;
    }

    public void setEvaluationByLv1List(ArrayList<EvaluationBean> evaluationByLv1List) {
        this.evaluationByLv1List = evaluationByLv1List;
    }

    public ArrayList<EvaluationBean> getEvaluationByLv2List() {
        return evaluationByLv2List;
    }

    public void setEvaluationByLv2List(ArrayList<EvaluationBean> evaluationByLv2List) {
        this.evaluationByLv2List = evaluationByLv2List;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The annotation has source retention and lists no allowed values, so any int is accepted
     * here, not only the three status constants.
     */
    public void setStatus(@EvaluateUIStatus int status) {
        this.status = status;
    }

    public PositionBean getPositionBean() {
        return positionBean;
    }

    public void setPositionBean(PositionBean positionBean) {
        this.positionBean = positionBean;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EvaluateUIStatus {
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }
}
