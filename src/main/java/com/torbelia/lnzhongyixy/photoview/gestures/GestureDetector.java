/*
 * Turns raw MotionEvents into drag, fling and scale callbacks and reports active scaling.
 */
package com.torbelia.lnzhongyixy.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
