/*
 * Runs one loader's download-and-decode loop on an AsyncTask thread and calls into
 * AbstractImageLoader for every step. selectCurrentPending picks an item, loadItem and markStatus
 * fetch it and record the result, and selectNextPosition and loadCurrentBitmap pick an item and
 * decode it into the cache. Both halves of a pass overwrite the owner's currentPosition in turn.
 * Positions that reach the cache go through publishProgress to the main thread and then to the
 * owner's listener. The loop stops only through its cancelled flag.
 */
package com.pelnetia.catchew.article;

import android.os.AsyncTask;

import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.LogUtils;

import java.net.ConnectException;

/**
 * Background loop for one loader. It downloads pending items one at a time, decodes downloaded
 * ones into the cache, and reports each newly cached position to the listener on the main thread.
 */
class ImageLoaderTask extends AsyncTask {
    /**
     * Set by cancel, by the finished check and by the exception handler, so it also marks a loop
     * that ended on its own. The main thread writes it and the loop reads it.
     */
    private boolean cancelled;
    /**
     * Becomes true once selectCurrentPending finds nothing left to download; from then on, passes
     * skip the download half.
     */
    protected boolean exhausted;
    final AbstractImageLoader owner;
    ImageLoaderTask(AbstractImageLoader owner) {
        super();
        cancelled = false;
        exhausted = false;
        this.owner = owner;
    }

    /**
     * Records an error state for the current position; the write is skipped once the task is
     * cancelled.
     */
    private void setStatus(int status) {
        if (!cancelled) {
            if (owner.states != null) {
                synchronized (owner.states) {
                    // Guards against the -1 "no item" position and against a list shorter than the
                    // position.
                    if (owner.currentPosition >= 0  && owner.currentPosition < owner.states.size()) {
                            owner.states.set(owner.currentPosition, status);
                    }
                } 
            }
            LogUtils.logError("Downloader", "Load image fail at pos = " + owner.currentPosition); 
        }
    }
    /**
     * Each pass downloads at most one pending item, then decodes at most one item into the cache.
     * An unexpected exception cancels the task, so isStopped becomes true and start can launch a
     * new one.
     */
    protected Boolean runLoop(Void... params) {
        if (owner.items == null) {
            return false;
        }
        if (owner.items.size() <= owner.currentPosition) {
            return false;
        }
        while (!cancelled && owner.items != null) {
            try {
                if (!exhausted) {
                    owner.selectCurrentPending();
                    if (owner.currentPosition == -1) {
                        // Once no item is pending, later passes only decode.
                        this.exhausted = true;
                    }
                    if (owner.isValidPosition(owner.currentPosition)) {
                        if (cancelled) {
                            return false;
                        }
                        String localPath = null;
                        try {
                            localPath = owner.loadItem();
                            owner.markStatus(localPath);
                        } catch (ConnectException ce) {
                            // Connection and load failures both record 4, and a save failure
                            // records 6; the loop then continues with the next pass.
                            setStatus(4);
                        } catch (SaveException se) {
                            setStatus(6);
                        } catch (LoadException ce) {
                            setStatus(4);
                        }
                    }
                }
                if (cancelled) {
                    return false;
                }
                // currentPosition now names the decode candidate and replaces the position that
                // was just downloaded.
                owner.selectNextPosition();
                // Requires exhausted as well, because items still pending would later need
                // decoding.
                if (exhausted && owner.currentPosition == -1 && owner.isFinished()) {
                    cancelled = true;
                    return false;
                }
                if (cancelled) {
                    return false;
                }
                if (owner.needsLoad(owner.currentPosition)) {
                    owner.loadCurrentBitmap();
                    // Progress is published only when the decode actually left a cached bitmap, so
                    // a failed decode sends no notice.
                    if (owner.isCached(owner.currentPosition)) {
                        LogUtils.logDebug("Downloader", "notify pos = " + owner.currentPosition);  
                        publishProgress(new Integer[]{owner.currentPosition});
                    }
                }
            } catch (Exception e) {
                // The loop ends at its next check, and the method then returns true.
                cancelled = true;
            }

        }
        return true;
    }

    /**
     * Only sets the flag. The loop stops at its next check, so a download already running finishes
     * first.
     */
    public void cancel() {
        cancelled = true;
    }

    protected void onDownloadFinished(Boolean result) {
        LogUtils.logDebug("Downloader", "***********Finish downloader ****************");
        super.onPostExecute(result);
       
    }

    /**
     * Runs on the main thread, so the listener may update views.
     */
    protected void notifyProgress(Integer... values) {
        if (values != null && values.length != 0) {
            if (owner.listener != null) {
                // values[0] is the position whose bitmap was just cached.
                owner.listener.onResult(values[0]);
            }

        }
    }
    public boolean isStopped() {
        return cancelled;
    }

    /**
     * AsyncTask is used raw, so these overrides cast their Object arguments to the Void, Boolean
     * and Integer types that the typed methods expect.
     */
    @Override
    protected Object doInBackground(Object params[]) {
        return runLoop((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadFinished((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object values[]) {
        notifyProgress((Integer[])values);
    }
}
