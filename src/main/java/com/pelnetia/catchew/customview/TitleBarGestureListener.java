/*
 * Claims every down event, so the title bar's gesture detector reports each touch as handled from
 * its first event.
 */
package com.pelnetia.catchew.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TitleBarGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TitleBarView titleBar;

    TitleBarGestureListener(TitleBarView titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
