package com.lornetec.live800lib.live800sdk.msghandler.robot;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;

import org.json.JSONObject;

public class RobotBeginMessageHandler extends RobotMsgHandler {
    /**
     * Reads the robot-begin response, e.g. {"code":"0","uniquekey":"K"}, and keeps the key for
     * the later robot requests of this session. A missing key is stored as "".
     */
    @Override
    public void createMessage(JSONObject robotMsg) {
        String uniqueKey = robotMsg.optString("uniquekey", "");
        LIVChaterData.getInstance().setUniqueKey(uniqueKey);
    }
}
