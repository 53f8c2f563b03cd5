package com.lornetec.live800lib.live800sdk.message;

/**
 * 消息内容的基类。Subclasses are stored as Gson JSON in the message table, so they should hold only
 * plain fields (no Context, Bitmap or similar).
 */
public abstract class LIVMessageContent {
}
