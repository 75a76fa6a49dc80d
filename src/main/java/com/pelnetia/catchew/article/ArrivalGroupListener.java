/*
 * Forwards the result of the arrival-group load task to `ArticleManager.onGroupReceived`, tagged
 * with group bit 1.
 */
package com.pelnetia.catchew.article;

import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.task.OnResultListener;

class ArrivalGroupListener implements OnResultListener {
    final ArticleManager manager;

    ArrivalGroupListener(ArticleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int result, Object data) {
        // The cast assumes this listener is only given to a task whose data is a `HomeFeedData`;
        // any other type throws.
        onArrivalGroupLoaded(result, (HomeFeedData) data);
    }

    public void onArrivalGroupLoaded(int result, HomeFeedData data) {
        // Bit 1 must match the flag that `startLoading` set for this group, or the completion
        // check in `onGroupReceived` will never match.
        manager.onGroupReceived(result, data, 1);
    }
}
