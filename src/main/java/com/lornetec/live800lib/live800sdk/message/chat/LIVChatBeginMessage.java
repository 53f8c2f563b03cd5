/*
 * Carries the optional routing values (operator, skill, prplType) and the visitor's region for
 * starting a human chat. It is a plain holder with one getter and one setter per field.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 对话开始消息。Every field stays null until its setter is called, so unset routing and region
 * values are left out of the begin request.
 */
public class LIVChatBeginMessage extends LIVChatMessage {

    /**
     * 指定的客服id
     */
    private String operatorId = null;
    /**
     * 指定的技能组id
     */
    private String skillId = null;
    private String prplType = null;

    /**
     * 访客的地区信息
     */
    private String province = null;
    /**
     * area and city complete the region together with province.
     */
    private String area = null;
    private String city = null;

    /**
     * The only constructor sets nothing, so a message sent without any setter call carries only
     * nulls.
     */
    public LIVChatBeginMessage() {
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getPrplType() {
        return prplType;
    }

    public void setPrplType(String prplType) {
        this.prplType = prplType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
