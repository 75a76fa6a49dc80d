/*
 * Polls an ImageReadScrollView's vertical offset. If the offset matches the value saved at the
 * last check, the settle callback fires. Otherwise the new offset is saved and the view's checker
 * is posted again after checkDelay.
 */
package com.pelnetia.catchew.customview;

class ScrollSettleRunnable implements Runnable {
    final ImageReadScrollView scrollView;
    ScrollSettleRunnable(final ImageReadScrollView scrollView){
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        final int currentScrollY = scrollView.getScrollY();
        if (scrollView.savedScrollY - currentScrollY == 0) {
            if (scrollView.scrollStoppedListener != null) {
                scrollView.scrollStoppedListener.onScrollSettled();
            }
        } else {
            scrollView.savedScrollY = scrollView.getScrollY();
            scrollView.postDelayed(scrollView.scrollChecker, scrollView.checkDelay);
        }
    }
}
