package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.listener.LIVMediaMessage;

/**
 * 语音消息。The duration is in whole seconds.
 */
public class LIVChatVoiceMessage extends LIVChatMessage implements LIVMediaMessage {

    /**
     * Media id and path start as "" until the upload or download fills them in.
     */
    private String mediaId = "";
    private String filePath = "";
    private int duration = 0;

    /**
     * 是否已读（已播放过）
     */
    private boolean isRead = false;

    /**
     * 是否正在播放。Playback state only lives in memory, so it is not written to the database and
     * a reloaded message never starts out playing.
     */
    private transient boolean isPlay = false;

    public LIVChatVoiceMessage() {
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    @Override
    public String toString() {
        return "LIVChatVoiceMessage{" +
                "mediaId='" + mediaId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", duration=" + duration +
                ", isRead=" + isRead +
                '}';
    }
}
