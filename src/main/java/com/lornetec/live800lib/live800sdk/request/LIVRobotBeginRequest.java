package com.lornetec.live800lib.live800sdk.request;

/**
 * 机器人对话开始请求。The answer carries the uniquekey of the robot session.
 */
public class LIVRobotBeginRequest extends LIVRequest {
    private String msgType = "event";
    private String eventType = "begin";

    public LIVRobotBeginRequest() {
    }
}
