package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * 机器人对话结束消息. It carries no data.
 */
public class LIVRobotEndMessage extends LIVRobotMessage {

    public LIVRobotEndMessage() {
    }
}
