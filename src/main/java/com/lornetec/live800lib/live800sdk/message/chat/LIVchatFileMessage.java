package com.lornetec.live800lib.live800sdk.message.chat;

import com.lornetec.live800lib.live800sdk.listener.LIVMediaMessage;

/**
 * 文件消息。Note the lower-case "c" in the class name; the same spelling is stored as the
 * message's content type.
 */
public class LIVchatFileMessage extends LIVChatMessage implements LIVMediaMessage {

    /**
     * 原始文件名, used for the extension and as the download file name.
     */
    private String name = "";
    /**
     * 文件大小（字节）, kept as the decimal string the server sends.
     */
    private String fileSize = "";
    private String mediaId = "";
    /**
     * Local path, "" until the file has been downloaded.
     */
    private String filePath = "";

    public LIVchatFileMessage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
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
        return "LIVchatFileMessage{" +
                "name='" + name + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
