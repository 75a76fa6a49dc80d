package com.pelnetia.catchew.customview;

import android.view.View;

import com.pelnetia.catchew.listener.LoadListener;

/**
 * Marks the more item selected before reporting the tap through the listener's onMoreClick
 * callback.
 */
class TitleBarMoreClickListener implements View.OnClickListener {

    final TitleBarView titleBar;
    final LoadListener callback;

    TitleBarMoreClickListener(TitleBarView titleBar, LoadListener callback) {
        this.titleBar = titleBar;
        this.callback = callback;
    }

    public void onClick(View v) {
        titleBar.setSelectedBtnMore(true);
        callback.onMoreClick();
    }
}
