/*
 * onDraw rebuilds a rounded-rectangle path over the view's current width and height on every draw
 * and clips the canvas to it before ImageView draws. Because of that, the corners follow size
 * changes without extra state.
 */
package com.lornetec.live800lib.ui.view.roundrectimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lornetec.live800lib.live800sdk.util.DensityUtil;

/**
 * 圆角图片（头像）。The image is clipped to a rectangle with 6dp corners; the background is drawn
 * as it is.
 */
public class RoundRectImageView extends ImageView {

    private float radius = 0;
    private Path path = new Path();
    private RectF rectF = new RectF();

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dip2px(context, 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset clears the previous draw's rectangle, so the path does not grow with shapes from
        // earlier frames.
        path.reset();
        rectF.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
