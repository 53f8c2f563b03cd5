package com.lornetec.live800lib.live800sdk.request;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

/**
 * 机器人文本提问
 */
public class LIVRobotTextRequest extends LIVRequest {
    private String msgType = "text";
    private String content = "";
    /**
     * Read from LIVChaterData when the request is built, as in LIVRobotEvaluateReuqest.
     */
    private String uniquekey = LIVChaterData.getInstance().getUniqueKey();

    public LIVRobotTextRequest(String content) {
        this.content = content;
    }
}
