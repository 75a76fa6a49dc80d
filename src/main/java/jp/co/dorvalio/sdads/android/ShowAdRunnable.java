/*
 * Shows one rotation step on the handler thread. It loads the ad at adIndex into the AdView,
 * records that index as shownIndex, then picks the next index at random or in order.
 */
package jp.co.dorvalio.sdads.android;

import java.util.ArrayList;

import jp.co.dorvalio.sdads.android.cache.AdViewUtil;
import jp.co.dorvalio.sdads.android.cache.CacheEntry;

class ShowAdRunnable implements Runnable {

    private final AdLoadTask task;

    ShowAdRunnable(AdLoadTask task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        ArrayList caches = task.adView.ads;

        String adContent = null;
        // An index past the end shows nothing this tick and is reset to 0 for the next one.
        if (task.adView.adIndex < caches.size()) {
            CacheEntry entry = (CacheEntry)caches.get(task.adView.adIndex);
            adContent =  entry.content;
            task.adView.shownIndex = task.adView.adIndex;
        }

        if (adContent != null) {
            task.adView.loadDataWithBaseURL("about:blank", adContent, "text/html", "UTF-8", null);
            AdViewUtil.logDebug("AdView", "loadData: " + adContent);

            if (task.adView.randomRotation) {
                task.adView.adIndex = task.adView.randomIndex(caches.size());
            } else {
                // In order, the index wraps: with 3 ads, index 2 is shown and the next becomes 0.
                task.adView.adIndex++;
                if (task.adView.adIndex >= caches.size()) {
                    task.adView.adIndex = 0;
                }
            }
        } else if (task.adView.adIndex > 0) {
            task.adView.adIndex = 0;
        }
    }

}
