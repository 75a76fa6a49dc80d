package com.pelnetia.catchew.customview;

import android.view.View;

import com.pelnetia.catchew.listener.LoadListener;

/**
 * A tap on the back item is reported through the listener's onBackClick callback.
 */
class TitleBarBackClickListener implements View.OnClickListener {

    final TitleBarView titleBar;
    final LoadListener callback;

    TitleBarBackClickListener(TitleBarView titleBar, LoadListener callback) {
        this.titleBar = titleBar;
        this.callback = callback;
    }

    public void onClick(View v) {
        callback.onBackClick();
    }

}
