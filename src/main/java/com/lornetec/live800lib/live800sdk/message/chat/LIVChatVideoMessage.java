package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.listener.LIVMediaMessage;

/**
 * 视频消息。A sent video uploads its thumbnail first (thumbMediaId) and then the video itself
 * (mediaId); an empty id means that part is not uploaded yet.
 */
public class LIVChatVideoMessage extends LIVChatMessage implements LIVMediaMessage {

    private String filePath = "";
    private String thumbnailPath = "";
    private String mediaId = "";
    private String thumbMediaId = "";
    /**
     * 视频时长（秒）, kept as a string as it arrives from the recorder and the server.
     */
    private String duration = "";

    public LIVChatVideoMessage(String filePath, String thumbnailPath) {
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
    }

    public LIVChatVideoMessage() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getThumbMediaId() {
        return thumbMediaId;
    }

    public void setThumbMediaId(String thumbMediaId) {
        this.thumbMediaId = thumbMediaId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "LIVChatVideoMessage{" +
                "filePath='" + filePath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", thumbMediaId='" + thumbMediaId + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
