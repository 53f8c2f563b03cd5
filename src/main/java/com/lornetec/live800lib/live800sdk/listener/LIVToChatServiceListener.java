/*
 * Callbacks for switching to a chat service: success with no data, or failure with an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVToChatServiceListener extends LIVListener {
    void onToChatServiceSuccess();

    void onToChatServiceErorr(LIVError error);
}
