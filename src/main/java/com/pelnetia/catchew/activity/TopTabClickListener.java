/*
 * Asks the top screen to reload its articles when a tab control is clicked.
 */
package com.pelnetia.catchew.activity;

import android.view.View;

class TopTabClickListener implements View.OnClickListener {
    final TopActivity activity;

    TopTabClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Retries the load of all feeds.
        activity.loadArticles(7);
    }
}
