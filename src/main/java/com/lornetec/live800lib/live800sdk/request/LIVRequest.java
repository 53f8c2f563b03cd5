package com.lornetec.live800lib.live800sdk.request;

/**
 * 请求消息体的基类。Requests are sent as Gson JSON of their fields, so this class has none: any
 * field here would appear in every body.
 */
public abstract class LIVRequest {

    public LIVRequest() {
    }
}
