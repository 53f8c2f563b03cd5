/*
 * Image chat message carrying a local file path, a media id exposed through LIVMediaMessage, and
 * thumbnail width and height. Strings default to empty strings and the sizes to 0.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.listener.LIVMediaMessage;

public class LIVChatImageMessage extends LIVChatMessage implements LIVMediaMessage{

    private String mediaId = "";
    private String filePath = "";
    /**
     * Thumbnail sizes stay 0 until their setters are called.
     */
    private int thumbnailWith = 0;
    private int thumbnailHight = 0;

    /**
     * Sets only filePath; mediaId stays an empty string until setMediaId is called.
     */
    public LIVChatImageMessage(String filePath) {
        this.filePath = filePath;
    }

    public LIVChatImageMessage() {
    }

    public int getThumbnailWith() {
        return thumbnailWith;
    }

    public void setThumbnailWith(int thumbnailWith) {
        this.thumbnailWith = thumbnailWith;
    }

    public int getThumbnailHight() {
        return thumbnailHight;
    }

    public void setThumbnailHight(int thumbnailHight) {
        this.thumbnailHight = thumbnailHight;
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

    @Override
    public String toString() {
        return "LIVChatImageMessage{" +
                "mediaId='" + mediaId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", thumbnailWith=" + thumbnailWith +
                ", thumbnailHight=" + thumbnailHight +
                '}';
    }
}
