/*
 * Receives a load position from the article layer and hands it to the UI thread inside a
 * `TopLoadRunnable`.
 */
package com.pelnetia.catchew.activity;

import com.pelnetia.catchew.article.OnPositionReadyListener;

class TopLoadListener implements OnPositionReadyListener {
    final TopActivity activity;

    TopLoadListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionReady(int position) {
        // The callback may arrive on a worker thread, so the activity is touched only from the
        // posted runnable.
        activity.runOnUiThread(new TopLoadRunnable(this, position));
    }


}
