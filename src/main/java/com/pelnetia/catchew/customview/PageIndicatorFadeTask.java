/*
 * Fades the indicator by fadeStep every 30 ms until alpha reaches 0 or the indicator is detached.
 */
package com.pelnetia.catchew.customview;

class PageIndicatorFadeTask implements Runnable {

    final PageIndicator indicator;

    PageIndicatorFadeTask(PageIndicator indicator) {
        this.indicator = indicator;
    }

    public void run() {
        if (!indicator.attached)
            return;

        // Clamped at 0: alpha 255 with fadeStep 50 runs 205, 155, 105, 55, 5, then 0 and stops.
        final int alpha = Math.max(indicator.indicatorView.getAlpha() - indicator.fadeStep, 0);
        indicator.indicatorView.setAlpha(alpha);
        indicator.invalidate();
        if (alpha > 0) {
            indicator.postDelayed(this, 30);
        }
    }
}
