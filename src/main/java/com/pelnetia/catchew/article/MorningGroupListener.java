/*
 * Forwards the result of the morning-group load task to `ArticleManager.onGroupReceived`, tagged
 * with group bit 2.
 */
package com.pelnetia.catchew.article;

import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.task.OnResultListener;

class MorningGroupListener implements OnResultListener {
    final ArticleManager manager;

    MorningGroupListener(ArticleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int result, Object data) {
        // The cast assumes the task behind this listener always delivers a `HomeFeedData`; any
        // other type throws.
        onMorningGroupLoaded(result, (HomeFeedData) data);
    }

    public void onMorningGroupLoaded(int result, HomeFeedData data) {
        // Bit 2 must match the flag that `startLoading` set for this group, or the round would
        // never be seen as complete.
        manager.onGroupReceived(result, data, 2);
    }
}
