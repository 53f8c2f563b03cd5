package com.lornetec.live800lib.live800sdk.response;

import java.util.List;

/**
 * Gson form of the whole /init/getInfo answer. chatEndSurvey sits at the top level, next to code
 * and msg; everything else is inside content.
 */
public class LIVConnectResponse {
    /**
     * "1" 表示对话结束后需要评价
     */
    private String chatEndSurvey;
    private Content content;

    public String getChatEndSurvey() {
        return chatEndSurvey;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        /**
         * 服务状态 "0".."4": "0" 客服不在线, "1" 机器人, "2"-"4" 人工客服
         */
        private String serviceStatus;
        private String token;
        /**
         * 文件服务器地址, the base of media upload and download
         */
        private String fileServerUrl;
        private String mcode;
        /**
         * 评价页面地址, already holding a query part
         */
        private String url;
        private String mapKey;
        /**
         * "0" 单独的评价界面, "1" 对话中的评价卡片
         */
        private String evaluateMode;
        private List<Evaluate> evaluateList;

        public String getServiceStatus() {
            return serviceStatus;
        }

        public String getToken() {
            return token;
        }

        public String getFileServerUrl() {
            return fileServerUrl;
        }

        public String getMcode() {
            return mcode;
        }

        public String getUrl() {
            return url;
        }

        public String getMapKey() {
            return mapKey;
        }

        public String getEvaluateMode() {
            return evaluateMode;
        }

        public List<Evaluate> getEvaluateList() {
            return evaluateList;
        }
    }

    /**
     * 评价选项: values "1".."5" are scores, higher values are second-level reasons.
     */
    public static class Evaluate {
        private String value;
        private String description;

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }
}
