/*
 * Request body for a location message in one of two shapes: a map image address only, or
 * coordinates, scale and label. setLocationUrl can add the image address to the second shape.
 */
package com.lornetec.live800lib.live800sdk.request;

/**
 * 位置消息请求。Coordinates and scale are sent as text; fields left null are omitted.
 */
public class LIVChatLocationRequest extends LIVRequest {
    private String msgType = "location";
    /**
     * 经度
     */
    private String locationX = null;
    /**
     * 纬度
     */
    private String locationY = null;
    private String scale = null;
    private String label = null;
    /**
     * 地图图片地址
     */
    private String locationUrl = null;

    public LIVChatLocationRequest(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    /**
     * Leaves locationUrl null, while the other constructor leaves these four null.
     */
    public LIVChatLocationRequest(String locationX, String locationY, String scale, String label) {
        this.locationX = locationX;
        this.locationY = locationY;
        this.scale = scale;
        this.label = label;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }
}
