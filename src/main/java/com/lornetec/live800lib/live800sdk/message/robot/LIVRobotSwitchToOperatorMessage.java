package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * 转人工消息. It carries no data.
 */
public class LIVRobotSwitchToOperatorMessage extends LIVRobotMessage {

    public LIVRobotSwitchToOperatorMessage() {
    }
}
