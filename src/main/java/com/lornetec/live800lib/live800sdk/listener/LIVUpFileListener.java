/*
 * Callbacks for uploading a file: success gives the uploaded file's URL string, progress gives an
 * int percent, and failure gives an LIVError.
 */
package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.error.LIVError;

public interface LIVUpFileListener extends LIVListener {

    void onSendMessageSuccess(String originFileUrl);

    void onSendMessageError(LIVError error);

    void onSendMessageProgress(int percent);
}
