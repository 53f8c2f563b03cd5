/*
 * Callbacks for a connect attempt: success with no payload, or failure with an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVConnecttListener extends LIVListener {
    void onConnectSuccess();

    void onConnectError(LIVError error);
}
