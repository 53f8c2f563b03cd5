package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * 机器人对话开始消息. It carries no data.
 */
public class LIVRobotBeginMessage extends LIVRobotMessage {

    public LIVRobotBeginMessage() {
    }
}
