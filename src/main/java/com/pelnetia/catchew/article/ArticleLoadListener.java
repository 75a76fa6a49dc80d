/*
 * Handles the result of the refresh fetch. It replaces the manager's whole article store with the
 * fetched data and reports the result code to the registered screen.
 */
package com.pelnetia.catchew.article;

import com.pelnetia.catchew.model.SectionedArticles;
import com.pelnetia.catchew.task.OnResultListener;

class ArticleLoadListener implements OnResultListener {
    final ArticleManager manager;

    ArticleLoadListener(ArticleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int result, Object data) {
        onDataReceived(result, (SectionedArticles) data);
    }

    public void onDataReceived(int result, SectionedArticles data) {
        // When no screen is registered, the fetched data is discarded and the store keeps its old
        // contents.
        if (manager.listener != null) {
            manager.store = data;
            manager.listener.onPositionReady(result);
        }
    }
}
