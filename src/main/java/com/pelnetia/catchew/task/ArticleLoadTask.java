/*
 * Variant of ServerConnectionTask that downloads and parses an article feed, then reports the
 * request's state and the parsed data to the listener straight from the background thread.
 */
package com.pelnetia.catchew.task;

import android.content.Context;

import com.pelnetia.catchew.model.HomeFeedData;

public class ArticleLoadTask extends ServerConnectionTask {

    public ArticleLoadTask(Context context, HttpRequest request, OnResultListener onResultListener) {
        super(context, request, onResultListener);
    }

    @Override
    protected Object fetchData() {
        return loadArticleData();
    }

    protected HomeFeedData loadArticleData() {
        HomeFeedData result = (HomeFeedData) super.fetchData();
        // When the task is stopped or has no request, nothing is reported.
        if (stopped.get() || request == null) {
            return null;
        }

        int state = 1;
        if (request != null) {
            state = request.getState();
        }
        if (listener != null) {
            listener.onResult(state, result);
        }
        // Marking the task stopped makes ServerConnectionTask.onPostExecute return early, so the
        // listener hears this result only once.
        setStopped(true);
        return result;
    }
}
