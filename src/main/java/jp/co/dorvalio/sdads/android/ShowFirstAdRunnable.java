/*
 * Loads the first ad of the list into the AdView on the handler thread; AdLoadTask posts it only
 * for a non-empty list that is not rotated.
 */
package jp.co.dorvalio.sdads.android;

import jp.co.dorvalio.sdads.android.cache.CacheEntry;

class ShowFirstAdRunnable implements Runnable {

    private final AdLoadTask task;
    ShowFirstAdRunnable(AdLoadTask task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {

        CacheEntry entry = (CacheEntry)task.adView.ads.get(0);
        String adContent = entry.content;
        task.adView.loadDataWithBaseURL("about:blank", adContent, "text/html", "UTF-8", null);
    }
}
