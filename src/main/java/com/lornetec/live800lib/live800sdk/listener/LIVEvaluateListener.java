/*
 * Callbacks for submitting an evaluation: success with no data, or failure with an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVEvaluateListener extends LIVListener {
    void onEvaluateSuccess();

    void onEvaluateError(LIVError error);
}
