/*
 * Marks the menu item pressed, then returns the shared gesture detector's result; a true result
 * keeps the event from the view's own touch handling.
 */
package com.pelnetia.catchew.customview;

import android.view.MotionEvent;
import android.view.View;

class TitleBarMenuTouchListener implements View.OnTouchListener {

    final TitleBarView titleBar;

    TitleBarMenuTouchListener(TitleBarView titleBar) {
        this.titleBar = titleBar;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (titleBar.menuLayout != null && !titleBar.menuLayout.isPressed()) {
            titleBar.menuLayout.setPressed(true);
        }
        return titleBar.gestureDetector.onTouchEvent(event);
    }

}
