/*
 * Lets media messages such as LIVChatImageMessage read and replace their media id through one
 * type.
 */
package com.lornetec.live800lib.live800sdk.listener;

public interface LIVMediaMessage {
    String getMediaId();

    void setMediaId(String mediaId);
}
