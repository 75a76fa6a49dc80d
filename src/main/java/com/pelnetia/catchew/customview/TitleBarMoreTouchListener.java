/*
 * Marks the more item pressed, then returns the shared gesture detector's result; a true result
 * keeps the event from the view's own touch handling.
 */
package com.pelnetia.catchew.customview;

import android.view.MotionEvent;
import android.view.View;

class TitleBarMoreTouchListener implements View.OnTouchListener {

    final TitleBarView titleBar;

    TitleBarMoreTouchListener(TitleBarView titleBar) {
        this.titleBar = titleBar;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (titleBar.moreLayout != null && !titleBar.moreLayout.isPressed()) {
            titleBar.moreLayout.setPressed(true);
        }
        return titleBar.gestureDetector.onTouchEvent(event);
    }

}
