package com.pelnetia.catchew.article;

/**
 * DownloadTask and ImageLoaderTask call this from onProgressUpdate, so implementations run on
 * the main thread.
 */
public interface ResultCallback {

    /**
     * Called when an image has been decoded and put into the memory cache.
     *
     * @param path cache key of the decoded image
     */
     void onResult(Object path);
}
