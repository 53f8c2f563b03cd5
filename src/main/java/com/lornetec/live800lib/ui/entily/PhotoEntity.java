package com.lornetec.live800lib.ui.entily;

/**
 * One photo of the album picker: file name, full path and whether it is checked.
 */
public class PhotoEntity {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getIsHave() {
        return isHave;
    }

    public void setIsHave(boolean isHave) {
        this.isHave = isHave;
    }

    private String name = "";
    private String path = "";
    private boolean isHave = false;   //是否选中
}
