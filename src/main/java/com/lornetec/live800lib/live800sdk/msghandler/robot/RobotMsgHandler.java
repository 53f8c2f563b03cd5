package com.lornetec.live800lib.live800sdk.msghandler.robot;

import com.lornetec.live800lib.live800sdk.msghandler.MsgHandler;

/**
 * Base of the robot handlers. They get the whole HTTP response of a robot request.
 */
public abstract class RobotMsgHandler extends MsgHandler {
}
