package com.pelnetia.catchew.customview;

import android.view.View;

import com.pelnetia.catchew.listener.LoadListener;

/**
 * A tap on the menu item is reported through the listener's onMenuClick callback.
 */
class TitleBarMenuClickListener implements View.OnClickListener {

    final TitleBarView titleBar;
    final LoadListener callback;

    TitleBarMenuClickListener(TitleBarView titleBar, LoadListener callback) {
        this.titleBar = titleBar;
        this.callback = callback;
    }

    public void onClick(View v) {
        callback.onMenuClick();
    }

}
