package com.lornetec.live800lib.live800sdk.listener;

import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.error.LIVError;

/**
 * 下载文件的监听
 */

public interface LIVMediaFileListener extends LIVListener {

    /**
     * 文件下载成功
     * @param livMessage 文件消息
     */
    void onDwonFileSuccess(LIVMessage livMessage);

    /**
     * 文件下载失败
     * @param livMessage 文件消息
     * @param livError 下载失败的原因
     */
    void onDwonFileError(LIVMessage livMessage, LIVError livError);

    /**
     * 文件下载进度
     * @param livMessage 文件消息
     * @param progress 下载进度
     */
    void onDwonFileProgress(LIVMessage livMessage, int progress);

}
