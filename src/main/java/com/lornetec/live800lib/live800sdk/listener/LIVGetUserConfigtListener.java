/*
 * Callbacks for fetching the user configuration: success delivers an LIVConnectResponse, and
 * failure delivers an LIVError describing it.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;

public interface LIVGetUserConfigtListener extends LIVListener {
    void onGetUserConfigSuccess(LIVConnectResponse responseBean);

    void onGetUserConfigError(LIVError error);
}
