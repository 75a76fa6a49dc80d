/*
 * A gesture listener for the top screen whose only change is to claim every down event.
 */
package com.pelnetia.catchew.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TopGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TopActivity activity;

    TopGestureListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from `onDown` is what lets a `GestureDetector` go on to report the later
        // events of the same gesture.
        return true;
    }
}
