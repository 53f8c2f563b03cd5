/*
 * Callbacks for closing a chat: success carries no data, and failure carries an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVCloseChattingListener extends LIVListener {
    void onCloseChattingSuccess();

    void onCloseChattingError(LIVError error);
}
