/*
 * Abstract base type for robot message content, defining the needEva flag values NEED_EVA = 1 and
 * NOT_NEED_EVA = 0.
 */
package com.lornetec.live800lib.live800sdk.message.robot;

import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;

public abstract class LIVRobotMessage extends LIVMessageContent {

    public static int NEED_EVA = 1;
    public static int NOT_NEED_EVA = 0;
}
