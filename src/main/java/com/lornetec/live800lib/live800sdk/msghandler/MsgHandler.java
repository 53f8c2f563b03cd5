package com.lornetec.live800lib.live800sdk.msghandler;

import org.json.JSONObject;

/**
 * Turns one received JSON object into a message. MessageQueue returns a new handler for each
 * object. Implementations must not throw checked exceptions, since LIVSender calls createMessage
 * outside any try.
 */
public abstract class MsgHandler {

    public abstract void createMessage(JSONObject msg);
}
