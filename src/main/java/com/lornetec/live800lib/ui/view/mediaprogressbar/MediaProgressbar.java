/*
 * Draws a record button and animates it: a grey ring around a red filled shape that, while
 * recording, shrinks to a rounded square as a blue arc sweeps around the ring. Taps call show with
 * the current state, so READY and RECORDING toggle, while END only redraws. Starting a recording
 * launches two daemon timers that tick every 16 ms, update shared angle and size fields, and call
 * postInvalidate; onDraw then reads those fields on the UI thread. All geometry is derived from
 * the view's width inside onDraw.
 */
package com.lornetec.live800lib.ui.view.mediaprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MediaProgressbar extends View {

    public static final int READY = 0;
    public static final int RECORDING = 1;
    public static final int END = 2;

    private int type = READY;

    private int mFirstColor = 0xFF424242;
    private int mSecondColor = 0xFF6ECAEE;
    private int circularColor=0xFFFF4A4A;

    private int mCircleWidth = 4;

    private Paint mPaint;

    /**
     * Inset in pixels between the ring's radius and the half-side of the red shape.
     */
    private int padding = 20;
    private final long zoomAnimationMillisecond = 200;
    private final long circleAnimationMillisecond = 8000;
    private float angle;

    private float rectangleLength;

    private float AngleLenth;

    /**
     * The zoom ends with the shape's outer radius at 0.6 of initialRadius, and ArcPx below is the
     * final corner radius in pixels.
     */
    private float coefficient=0.6f;

    private int  ArcPx =20;


    private Timer circularTimer = null;
    private Timer zoomTimer = null;

    private int center;
    private float radius;
    private long refreshUITime = 16;
    private Long circularTaskTime = 0L;
    private long rectangleTaskTime = 0L;

    /**
     * Set only at the first onDraw with a non-zero width and never updated afterwards; show uses
     * it, so recording geometry depends on a draw having happened first.
     */
    private float initialRadius;

    public MediaProgressbar(Context context) {
        this(context, null);

    }

    public MediaProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MediaProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();

        // set onClickListener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                show(type);
            }
        });

    }

    public void show(int type) {

        this.type = type;
        resetcirculaTimer();
        resetZoomTimer();
        // RECORDING means the timers were running; they are already cancelled above, so this
        // branch stops recording and redraws the idle button.
        if (this.type == RECORDING) {
            this.type = READY;
            postInvalidate();
        } else if (this.type == READY) {
            this.type = RECORDING;

            circularTaskTime = 0L;
            rectangleTaskTime = 0L;
            rectangleLength = initialRadius - padding;
            AngleLenth = initialRadius -padding;
            TimerTask circularTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // At 16 ms per tick, the 500th tick reaches 8000 ms; the timer then cancels
                    // itself and the arc stays full until the state changes.
                    if (circularTaskTime + refreshUITime >= circleAnimationMillisecond) {
                        circularTaskTime=circleAnimationMillisecond;
                        resetcirculaTimer();
                    } else {
                        circularTaskTime+=refreshUITime;
                    }
                    // Elapsed time over 8000 ms, scaled to degrees: at 4000 ms the arc spans 180.
                    angle = (float) ((circularTaskTime * 1.0 / (circleAnimationMillisecond * 1.0)) * 360);
                    postInvalidate();
                }
            };

            circularTimer = new Timer(true);
            circularTimer.schedule(circularTimerTask, 0, refreshUITime);

            TimerTask zoomTimerTask = new TimerTask() {

                @Override
                public void run() {
                    if (rectangleTaskTime + refreshUITime >= zoomAnimationMillisecond) {
                        rectangleTaskTime=zoomAnimationMillisecond;
                        resetZoomTimer();
                    } else {
                        rectangleTaskTime+=refreshUITime;
                    }

                    // With a width of 200, initialRadius is 98, so over 200 ms the outer radius
                    // drops from 98 to 58.8 and the corner radius drops from 98 to 20; the 13th
                    // tick clamps time at 200 and stops the timer.
                    rectangleLength= (float) (initialRadius-(initialRadius-initialRadius*1.0*coefficient)*rectangleTaskTime/zoomAnimationMillisecond);
                    AngleLenth=initialRadius-(initialRadius-ArcPx)*rectangleTaskTime/zoomAnimationMillisecond;
                    postInvalidate();
                }
            };

            zoomTimer = new Timer(true);
            zoomTimer.schedule(zoomTimerTask, 0, refreshUITime);

        } else if (this.type == END) {
            postInvalidate();
        }
    }

    private void resetcirculaTimer() {
        if (circularTimer != null) {
            circularTimer.cancel();
            circularTimer = null;
        }
    }

    private void resetZoomTimer() {
        if (zoomTimer != null) {
            zoomTimer.cancel();
            zoomTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //set circle center
        center = getWidth() / 2;
        //set circle radius
        radius = center - mCircleWidth / 2;
        // Taking the radius as center minus half the 4 px stroke keeps the ring inside the width;
        // both axes use the width, so the drawing fills a width-sized square from the top-left.
        if (initialRadius == 0) {
            initialRadius = radius;
        }

        if (type == READY) {
            // A corner radius equal to radius is larger than the half-side (radius minus padding),
            // so this rounded square is drawn as a filled circle.
            drawRoundedRectangle(canvas, radius, radius);
            drawCircle(canvas);
        } else if (type == RECORDING) {

            drawCircle(canvas);
            drawArc(canvas);
            drawRoundedRectangle(canvas, rectangleLength, AngleLenth);

        } else if (type == END) {
            drawRoundedRectangle(canvas, radius, radius);
        }

    }

    /**
     * The first argument minus padding gives the half-side of the square around center; the second
     * argument is the corner radius on both axes.
     */
    private void drawRoundedRectangle(Canvas canvas, float roundedRect_radius, float roundedRect_padding) {

        RectF rectF = new RectF(center - (roundedRect_radius - padding), center
                - (roundedRect_radius - padding), center
                + (roundedRect_radius - padding), center
                + (roundedRect_radius - padding));
        mPaint.setColor(circularColor); // 设置圆环的颜色
        mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setStyle(Style.FILL); // 设置实心
        // 画出圆角矩形
        canvas.drawRoundRect(rectF, roundedRect_padding, roundedRect_padding, mPaint);

    }

    private void drawCircle(Canvas canvas) {


        mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度;
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setStyle(Style.STROKE); // 设置空心
        mPaint.setColor(mFirstColor); // 设置圆环的颜色


        canvas.drawCircle(center, center, radius, mPaint); // 画出圆环


    }

    private void drawArc(Canvas canvas) {

        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius); // 用于定义的圆弧的形状和大小的界限
        mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setStyle(Style.STROKE); // 设置空心
        mPaint.setColor(mSecondColor); // 设置圆环的颜色

        // The arc starts at -90 degrees, the top of the ring, and sweeps clockwise by angle.
        canvas.drawArc(oval, -90, angle, false, mPaint); // 用于定义的圆弧的形状
    }
}
