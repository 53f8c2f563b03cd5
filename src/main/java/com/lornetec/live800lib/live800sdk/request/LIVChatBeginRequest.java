/*
 * Request body that opens a chat: fixed event fields, optional routing to a chosen operator or
 * skill group, a prplType and the visitor's region. Callers fill the nested objects through
 * getRoutingInfo and getRequestInfo instead of replacing them.
 */
package com.lornetec.live800lib.live800sdk.request;

/**
 * 对话开始请求。routingInfo and requestInfo are always present; their null fields, like a null
 * prplType, are left out of the JSON.
 */
public class LIVChatBeginRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "begin";
    /**
     * Created here and never reassigned, so getRoutingInfo never returns null and changes made
     * through it land in this request.
     */
    private RoutingInfo routingInfo = new RoutingInfo();
    private String prplType = null;
    private RequestInfo requestInfo = new RequestInfo();

    public LIVChatBeginRequest() {
    }

    public RoutingInfo getRoutingInfo() {
        return routingInfo;
    }

    /**
     * The only way to change prplType; it stays null until this is called.
     */
    public void setPrplType(String prplType) {
        this.prplType = prplType;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * 路由信息：指定的客服和技能组
     */
    public static class RoutingInfo {
        /**
         * Both stay null unless set. They have no getters, so nothing in this class reads them
         * back.
         */
        private String operatorId = null;
        private String skillId = null;

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public void setSkillId(String skillId) {
            this.skillId = skillId;
        }
    }

    /**
     * 访客的地区信息
     */
    public static class RequestInfo {
        private String province = null;
        private String area = null;
        private String city = null;

        /**
         * Starts with province, area and city all null.
         */
        public RequestInfo() {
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
}
