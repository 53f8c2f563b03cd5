package com.lornetec.live800lib.live800sdk.request;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

/**
 * 机器人对话结束请求
 */
public class LIVRobotEndRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "end";
    /**
     * Read from LIVChaterData when the request is built, as in LIVRobotEvaluateReuqest.
     */
    private String uniquekey = LIVChaterData.getInstance().getUniqueKey();

    public LIVRobotEndRequest() {
    }
}
