/*
 * Download callbacks: the saved file path on success, an int progress, and a bare error.
 */
package com.lornetec.live800lib.live800sdk.listener;

/**
 * 下载文件的监听
 */

public interface LIVDownloaderListener {

    void onDownSuccess(String filePath);

    void onDownError();

    void onDownProgress(int progress);


}
