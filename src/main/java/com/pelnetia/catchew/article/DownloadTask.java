/*
 * Runs the background loop that fetches and decodes images for a ReadImageDownloader, and hands
 * each decoded cache key to the downloader's listener on the main thread. Each pass asks the
 * downloader for one URL to download, then one to decode, and works directly on its flags,
 * currentGroup and urlStates. A volatile flag stops the loop. The loop ends only on cancel() or an
 * escaping exception, so when setRange or setHighPriority clear the finished flags, the running
 * task picks up new work.
 */
package com.pelnetia.catchew.article;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.LogUtils;

import java.net.ConnectException;

class DownloadTask extends AsyncTask<Void, String, Boolean> {

    final ReadImageDownloader downloader;
    /**
     * Volatile so that a cancel() from the main thread is seen by the worker thread at its next
     * check.
     */
    private volatile boolean cancelled = false;

    DownloadTask(ReadImageDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Stores a failure status for url under the urlStates lock. Because any entry makes
     * findFirstUndownloaded skip the URL, it is not downloaded again. nextUrlToDecode later picks
     * it up, and since the status is not 2, decodeAndStore stores the error bitmap for it.
     */
    private void reportConnectFailure(String url, int status) {
        LogUtils.logError("ReadImageDownloader", "Can't connect to server to download item at url = " + url);
        if (downloader.urlStates != null) {
            synchronized (downloader.urlStates) {
                downloader.urlStates.put(url, status);
            }
        }
    }

    /**
     * Returns false at once when there are no groups.
     */
    protected Boolean downloadLoop(Void... params) {
        if (downloader.groups == null || downloader.groups.size() == 0)
            return false;

        try {
            while (!this.cancelled) {
                if (!downloader.downloadFinished) {
                    final String url = downloader.nextUrlToDownload();
                    // Cancellation is checked again after each step that can take time, so a
                    // stopped task makes no more changes to the downloader. For example, it won't
                    // call markDownloaded after stopDownload has cleared urlStates.
                    if (this.cancelled)
                        return false;

                    // currentGroup has to be read here, right after nextUrlToDownload, because
                    // nextUrlToDecode overwrites it. An empty url means nothing is left to
                    // download.
                    if (downloader.currentGroup != null && !TextUtils.isEmpty(url)) {
                        LogUtils.logError("ReadImageDownloader", "category: " + downloader.currentGroup.getLabel() + "Download image: " + url);
                        try {
                            downloader.downloadItem(url);
                            if(this.cancelled) {
                                return false;
                            }
                            downloader.markDownloaded(url);
                        } catch (ConnectException error) {
                            this.reportConnectFailure(url, 4);
                        } catch (SaveException error) {
                            this.reportConnectFailure(url, 6);
                        } catch (LoadException error) {
                            this.reportConnectFailure(url, 4);
                        }
                    }
                }

                if (this.cancelled)
                    return false;

                if (!downloader.decodeFinished) {
                    final String url = downloader.nextUrlToDecode();
                    if (this.cancelled)
                        return false;

                    // When currentGroup is set, url is the non-empty subtitle that nextUrlToDecode
                    // found.
                    if (downloader.currentGroup != null) {
                        LogUtils.logError("ReadImageDownloader", "category: "
                                + downloader.currentGroup.getLabel() + "Decode image: " + url);
                        final String key = downloader.buildCacheKey(downloader.currentGroup.getLabel(), url);
                        downloader.decodeAndStore(url, key);
                        // A key is published only if it reached memoryCache. decodeAndStore stores
                        // nothing when no cache file path is found.
                        if (downloader.isInMemory(key)) {
                            publishProgress(key);
                        }
                    }
                }
            }

        } catch(Exception error) {
            // any failure ends the loop
        }

        return null;
    }

    public void cancel() {
        this.cancelled = true;
    }

    protected void finishDownload(Boolean result) {
        LogUtils.logDebug("ReadImageDownloader", "***********Finish downloader ****************");
        super.onPostExecute(result);
    }

    /**
     * Runs on the main thread. Only the first key is forwarded, since each publishProgress call
     * passes exactly one.
     */
    protected void publishImage(String... path) {
        if (path != null && path.length != 0 && this.downloader.listener != null) {
            this.downloader.listener.onResult(path[0]);
        }
    }

    /**
     * startDownload reads this and replaces a task that has been cancelled.
     */
    public boolean isCancelRequested() {
        return cancelled;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.downloadLoop(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.finishDownload(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        this.publishImage(values);
    }
}
