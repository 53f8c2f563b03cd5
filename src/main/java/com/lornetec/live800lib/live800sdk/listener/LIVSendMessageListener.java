/*
 * Callbacks for sending a message, each naming the LIVMessage concerned; failure also carries an
 * LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVSendMessageListener extends LIVListener {
    void onSendMessageSuccess(LIVMessage livMessage);

    void onSendMessageError(LIVMessage livMessage, LIVError error);
}
