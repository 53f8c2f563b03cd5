/*
 * Holds one shared location. Coordinates, zoom and label are fixed by the four-argument
 * constructor and have no setters. The map image URL, its local file and the country, province and
 * city text are set afterwards.
 */
package com.lornetec.live800lib.live800sdk.message.chat;

/**
 * 位置消息。locationX is the longitude and locationY the latitude. locationUrl is the static map
 * image, which is downloaded to filePath before the message is shown.
 */
public class LIVChatLocationMessage extends LIVChatMessage {

    /**
     * Doubles default to 0.0, so a message built with the empty constructor reads 0.0, 0.0 unless
     * reflection (for example Gson) fills the fields.
     */
    private double locationX;
    private double locationY;
    /**
     * 地图缩放级别
     */
    private int scale;
    /**
     * 地址描述
     */
    private String label;
    /**
     * Null until setLocationUrl is called, unlike the "" defaults of other message types.
     */
    private String locationUrl;
    /**
     * Also null until set, so a null path means the map image has not been stored locally.
     */
    private String filePath;

    /**
     * country, province and city have no constructor parameter and stay null until their setters
     * run.
     */
    private String country;
    private String province;
    private String city;

    public LIVChatLocationMessage(double locationX, double locationY, int scale, String label) {
        this.locationX = locationX;
        this.locationY = locationY;
        this.scale = scale;
        this.label = label;
    }

    /**
     * Used when the fields are filled by reflection rather than by the constructor.
     */
    public LIVChatLocationMessage() {
    }

    public double getLocationX() {
        return locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public int getScale() {
        return scale;
    }

    public String getLabel() {
        return label;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // country, province and city are left out of this text.
        return "LIVChatLocationMessage{" +
                "locationX=" + locationX +
                ", locationY=" + locationY +
                ", scale=" + scale +
                ", label='" + label + '\'' +
                ", locationUrl='" + locationUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
