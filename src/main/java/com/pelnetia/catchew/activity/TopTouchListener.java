/*
 * Marks the touched view as pressed and lets the top screen's gesture detector decide whether the
 * touch is consumed.
 */
package com.pelnetia.catchew.activity;

import android.view.MotionEvent;
import android.view.View;

class TopTouchListener implements View.OnTouchListener {
    final TopActivity activity;

    TopTouchListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed state is set only when it is not already set, which avoids redundant state
        // changes on every move event.
        if (v != null && !v.isPressed()) {
            v.setPressed(true);
        }
        return activity.gestureDetector.onTouchEvent(event);
    }
}
