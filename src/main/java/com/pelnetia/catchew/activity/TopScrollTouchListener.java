/*
 * Follows each touch on the top screen to tell a tap from a drag. It writes the down position and
 * the `scrolled` flag into the activity, where the refresh click listener reads them. It also
 * mutes the click sound of `coverView` unless the touch ended without moving.
 */
package com.pelnetia.catchew.activity;

import android.view.MotionEvent;
import android.view.View;

class TopScrollTouchListener implements View.OnTouchListener {
    final TopActivity activity;

    TopScrollTouchListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Sound is switched off at the start of every event and switched back on only on up or
        // cancel with no scroll. A click that follows a drag is therefore silent.
        activity.coverView.setSoundEffectsEnabled(false);
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.downX = x;
                activity.downY = y;
                // Each new touch clears `scrolled`, so one drag does not block later taps.
                activity.scrolled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!activity.scrolled) {
                    activity.coverView.setSoundEffectsEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activity.isTouchMoved(event)) {
                    activity.scrolled = true;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so click listeners on the view still fire.
        return false;
    }
}
