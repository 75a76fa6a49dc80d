/*
 * Applies a load result on the UI thread, or holds it in `pendingResumeAction` while the top
 * screen is paused.
 */
package com.pelnetia.catchew.activity;

class TopLoadRunnable implements Runnable {
    final TopLoadListener outer;
    final int value;

    TopLoadRunnable(TopLoadListener outer, int value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public void run() {
        // A null `pendingResumeAction` drops the result, and the null check also keeps the
        // `synchronized` block below from failing on a null lock.
        if (outer.activity.pendingResumeAction == null) {
            return;
        }
        synchronized (outer.activity.pendingResumeAction) {
            // While paused, only the value is stored, and a later result overwrites an earlier
            // one.
            if (outer.activity.paused) {
                outer.activity.pendingResumeAction.set(value);
            } else {
                outer.activity.onLoadResult(value);
            }
        }
    }
}
