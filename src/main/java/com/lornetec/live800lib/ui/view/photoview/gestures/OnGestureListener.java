/*
 * Declares the drag, fling and scale callbacks with no implementation here; every implementor must
 * supply all three.
 */
package com.lornetec.live800lib.ui.view.photoview.gestures;

/**
 * 手势回调：拖动、快速滑动、缩放
 */
public
interface OnGestureListener {

    void onDrag( float dx, float dy );

    void onFling( float startX, float startY, float velocityX,
                  float velocityY );

    void onScale( float scaleFactor, float focusX, float focusY );

}
