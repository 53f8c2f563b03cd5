/*
 * Draws a circular progress indicator made of a pale outer ring, a filled inner disc, and an arc
 * swept clockwise from the top by the accumulated progress in degrees. Callers advance the arc
 * with showProgress, change the disc colour with isCancel, and reset everything with stop. Each of
 * these changes ends with postInvalidate, so they may be called off the UI thread and the redraw
 * happens later in onDraw.
 */
package com.lornetec.live800lib.ui.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */
public
class CustomProgressbar extends View {

    private Paint mPaint;                                            //画笔
    private int mFirstColor = 0xffecf3f9;                            //第一环的颜色
    private int mSecondColor = 0xffcce4ee;                           //第二圆环的颜色
    /**
     * Fill colour of the inner disc; isCancel swaps it and stop restores the initial value.
     */
    private int huan = 0xffcce4ee;
    private int mCircleWidth = 15;
    private float mProgress = 0.0f;                                  //当前进度
    private float speed = 16.0f;                                     //速度
    private int padding = 25;                                        //圆的四周偏移量
    public boolean isCancel = false;

    @Override
    protected
    void onDraw( Canvas canvas ) {
        // 圆心的x坐标
        int center = getWidth() / 2;
        // 圆环的半径
        int radius = center - mCircleWidth / 2;
        mPaint.setStrokeWidth( mCircleWidth );          // 设置圆环的宽度
        mPaint.setAntiAlias( true );                    // 消除锯齿
        mPaint.setStyle( Paint.Style.STROKE );          // 设置空心
        RectF rect = new RectF( center - radius, center - radius, center + radius, center + radius );  // 用于定义的圆弧的形状和大小的界限
        mPaint.setColor( mFirstColor );                 // 设置圆环的颜色
        canvas.drawCircle( center, center, radius, mPaint );    // 画出圆环
        mPaint.setColor( huan );
        mPaint.setStyle( Paint.Style.FILL );
        // The disc radius is the ring radius less padding, e.g. 93 - 25 = 68.
        canvas.drawCircle( center, center, radius - padding, mPaint );
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setColor( mSecondColor );                // 设置圆弧的颜色
        // A start angle of -90 places the arc's start at twelve o'clock, and mProgress is the
        // sweep in degrees.
        canvas.drawArc( rect, -90, mProgress, false, mPaint );  // 根据进度画圆弧
    }

    public CustomProgressbar( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public CustomProgressbar( Context context ) {
        this( context, null );
    }

    public CustomProgressbar( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        // The other two constructors delegate here, so the paint exists before any onDraw.
        mPaint = new Paint();
    }

    public
    void showProgress() {
        // Each call adds 16 / 60 / 1000 * 360 = 0.096 degrees, so about 3750 calls make a full
        // circle.
        mProgress += ( ( speed / 60.0f ) / 1000.0f ) * 360.0f;
        if ( mProgress != 360.0f ) {
            postInvalidate();
        }
    }

    public
    void isCancel( Boolean cancel ) {
        isCancel = cancel;
        if ( cancel ) {
            huan = 0xfff7e2e1;
        } else {
            huan = 0xffcce4ee;
        }
        postInvalidate();
    }

    public
    void stop() {
        // Restores the initial colours and zero progress, clearing both the arc and any cancel
        // colour.
        mFirstColor = 0xffecf3f9;
        mSecondColor = 0xffcce4ee;
        huan = 0xffcce4ee;
        mProgress = 0.0f;
        postInvalidate();
    }
}
