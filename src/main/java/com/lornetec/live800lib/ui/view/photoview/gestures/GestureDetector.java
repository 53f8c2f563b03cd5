/*
 * Contract for a touch handler that consumes motion events, reports scaling, and forwards
 * gestures.
 */
package com.lornetec.live800lib.ui.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势监听接口
 */
public
interface GestureDetector {

    boolean onTouchEvent( MotionEvent ev );

    boolean isScaling();

    void setOnGestureListener( OnGestureListener listener );

}
