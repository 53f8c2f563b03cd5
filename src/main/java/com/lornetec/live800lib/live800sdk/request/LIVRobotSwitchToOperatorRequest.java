package com.lornetec.live800lib.live800sdk.request;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

/**
 * 转人工请求
 */
public class LIVRobotSwitchToOperatorRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "switch";
    /**
     * Read from LIVChaterData when the request is built, as in LIVRobotEvaluateReuqest.
     */
    private String uniquekey = LIVChaterData.getInstance().getUniqueKey();

    public LIVRobotSwitchToOperatorRequest() {
    }
}
