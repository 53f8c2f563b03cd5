/*
 * Success and failure callbacks for a delete; neither carries data, so failure gives no reason.
 */
package com.lornetec.live800lib.live800sdk.listener;

public interface LIVDelateListener extends LIVListener {
    void onSuccess();

    void onError();
}
