/*
 * Callbacks for sending a media message, each given the LIVMessage concerned, so one listener can
 * follow several sends. Progress arrives as an int percent, and failure adds an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVSendMediaMessageListener extends LIVListener {
    void onSendMessageSuccess(LIVMessage livMessage);

    void onSendMessageError(LIVMessage livMessage, LIVError error);

    void onSendMessageProgress(LIVMessage livMessage, int percent);
}
