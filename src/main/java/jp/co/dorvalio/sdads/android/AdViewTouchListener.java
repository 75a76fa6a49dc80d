/*
 * A touch listener for AdView that consumes move events, so dragging never scrolls the ad, while
 * taps and other events still reach the WebView.
 */
package jp.co.dorvalio.sdads.android;

import android.view.MotionEvent;
import android.view.View;

class AdViewTouchListener implements View.OnTouchListener {
    private final AdView adView;

    AdViewTouchListener(AdView adView) {
        this.adView = adView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return (event.getAction() == MotionEvent.ACTION_MOVE);
    }
}
