/*
 * Converts dp to pixels with the display density and reports the screen size in pixels, all read
 * from the context's current display metrics.
 */
package com.lornetec.live800lib.live800sdk.util;

import android.content.Context;

/**
 * dp 与 px 的转换，以及屏幕尺寸（像素）
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率把 dp 转成 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0,
        // so 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
