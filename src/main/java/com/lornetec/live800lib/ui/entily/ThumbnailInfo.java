package com.lornetec.live800lib.ui.entily;

/**
 * A scaled copy of a photo: its full path and its size in pixels. It goes through Gson in the
 * "SendPhotoManager" extra, so it keeps a no-arg constructor and plain fields.
 */
public class ThumbnailInfo {

    private String thumbnailFilePath = "";
    private int with = 0;
    private int hight = 0;

    public ThumbnailInfo() {
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public int getWith() {
        return with;
    }

    public void setWith(int with) {
        this.with = with;
    }

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }
}
