/*
 * It has no overrides, so it draws exactly as its RoundRectImageView parent; creation needs an
 * AttributeSet, as in layout inflation.
 */
package com.lornetec.live800lib.ui.view.RoundPhotomageView;

import android.content.Context;
import android.util.AttributeSet;

import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;

/**
 * 视频消息的缩略图，圆角裁剪。
 */
public class RoundViewdoPhotomageView extends RoundRectImageView {

    public RoundViewdoPhotomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
