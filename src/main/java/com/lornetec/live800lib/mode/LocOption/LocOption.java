/*
 * LocOption ties one Activity to a LocationClient. The caller builds it with that Activity, then
 * calls startLocOption and later stopLocOption, and positions arrive only through the Activity's
 * listener callbacks. getUri does not use the client at all: it builds a URL string only from its
 * arguments and a string resource.
 */
package com.lornetec.live800lib.mode.LocOption;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.util.MResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 定位：驱动 LocationClient，结果交给传入的 activity（它实现 BDLocationListener）。
 * getUri 给出静态地图图片的地址，基地址来自字符串资源 liv_static_map_url；
 * 以 "/" 开头时接在聊天服务器 LIVConstant.HOST 之后。
 */
public class LocOption {

    private Activity activity;
    private LocationClient locationClient;

    public LocOption(Activity activity) {
        this.activity = activity;
        locationClient = new LocationClient(activity);
        // The cast throws ClassCastException at construction unless the Activity implements
        // BDLocationListener.
        locationClient.registerLocationListener((BDLocationListener) activity);
    }

    public void startLocOption() {
        locationClient.start();
    }

    public void stopLocOption() {
        locationClient.stop();
    }

    /**
     * 静态地图地址；未配置基地址时返回 null。
     */
    public String getUri(double longitude, double latitude, String address, int width, int height, int zoom) {
        String base = activity.getResources().getString(MResource.getIdByName(activity, "string", "liv_static_map_url"));
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        if (base.startsWith("/")) {
            base = LIVConstant.HOST + base;
        }
        // Longitude comes first in center, e.g. width 300, height 200, longitude 121.5, latitude
        // 31.2, zoom 15 gives base?width=300&height=200&center=121.5,31.2&zoom=15.
        String uri = base + "?width=" + width + "&height=" + height + "&center=" + longitude + "," + latitude + "&zoom=" + zoom;
        if (!TextUtils.isEmpty(address)) {
            try {
                // URLEncoder turns spaces into '+' and other characters outside its safe set into
                // %XX of their UTF-8 bytes.
                uri += "&label=" + URLEncoder.encode(address, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so in practice this branch is not
                // reached; it would return the URL without the label.
                return uri;
            }
        }
        return uri;
    }
}
