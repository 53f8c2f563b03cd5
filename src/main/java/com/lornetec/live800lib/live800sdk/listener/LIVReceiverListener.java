/*
 * Callback that is handed an LIVMessage when one is received.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;

public interface LIVReceiverListener extends LIVListener {
    void onReceiver(LIVMessage livMessage);
}
