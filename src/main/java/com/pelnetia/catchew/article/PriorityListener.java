/*
 * Passes each untyped result to ArticleManager.onGroupReceived, cast to HomeFeedData, with a fixed
 * third argument of 4.
 */
package com.pelnetia.catchew.article;

import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.task.OnResultListener;

class PriorityListener implements OnResultListener {

    final ArticleManager owner;

    PriorityListener(ArticleManager owner) {
        this.owner = owner;
    }

    public void setPriority(int position, HomeFeedData data) {
        this.owner.onGroupReceived(position, data, 4);
    }

    @Override
    public void onResult(int position, Object data) {
        this.setPriority(position, (HomeFeedData)data);
    }
}
