/*
 * Notifies that scrolling has started and that it has come to rest.
 */
package com.pelnetia.catchew.customview;

public interface ScrollSettleCallback {
    void onScrollStarted();
    void onScrollSettled();
}
