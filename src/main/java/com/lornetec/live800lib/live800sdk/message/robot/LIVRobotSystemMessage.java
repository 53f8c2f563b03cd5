/*
 * A robot notice built in one step by its only constructor. needEva, code and tip have getters
 * only. The field default of NOT_NEED_EVA is always overwritten by the constructor argument.
 */
package com.lornetec.live800lib.live800sdk.message.robot;

/**
 * Robot system notice: a code with its tip text.
 */
public class LIVRobotSystemMessage extends LIVRobotMessage {
    private int needEva = LIVRobotMessage.NOT_NEED_EVA;
    private int code = 0;
    private String tip = "";

    public LIVRobotSystemMessage(int needEva, int code, String tip) {
        this.needEva = needEva;
        this.code = code;
        this.tip = tip;
    }

    public int getNeedEva() {
        return needEva;
    }

    public int getCode() {
        return code;
    }

    public String getTip() {
        return tip;
    }
}
