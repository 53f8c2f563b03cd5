/*
 * It adds nothing to RoundRectImageView, so it draws with the same 6dp corners; its one
 * constructor takes layout attributes.
 */
package com.lornetec.live800lib.ui.view.RoundPhotomageView;

import android.content.Context;
import android.util.AttributeSet;

import com.lornetec.live800lib.ui.view.roundrectimageview.RoundRectImageView;

/**
 * 图片、位置消息的缩略图，圆角裁剪，与气泡的圆角一致。
 */
public class RoundPhotomageView extends RoundRectImageView {

    public RoundPhotomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
