package com.pelnetia.catchew.activity;

import android.view.View;

class TopTabClickListener implements View.OnClickListener {
    final TopActivity activity;

    TopTabClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tap requests fragment 7, whatever is currently shown.
        activity.showFragment(7);
    }
}
