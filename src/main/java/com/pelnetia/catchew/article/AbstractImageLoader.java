/*
 * Downloads and caches bitmaps for a list of items whose URLs come from the subclass's getUrl.
 * Each position has a state code in states: 1 pending, 2 downloaded, 3 failed, 7 no URL. Selection
 * prefers the visible range [rangeStart, rangeEnd] and then widens outward. Bitmaps live in a
 * bounded strong map; on overflow or stop they are demoted to soft references, and releaseMemory
 * recycles everything. start() rebuilds the states and hands a new ImageLoaderTask, built with
 * this loader, to CommonUtils.executeTask. loadItem, markStatus and loadCurrentBitmap all act on
 * currentPosition, so a position must be selected before they are called.
 */
package com.pelnetia.catchew.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.ImageUtils;
import com.pelnetia.catchew.util.LogUtils;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * working thread download to save and cache image bitmap
 */
public abstract class AbstractImageLoader {
    /**
     * Items list whose size sets the number of states; selection and isFinished also lock on it.
     */
    protected ArrayList items;
    /**
     * Strong cache from Integer position to Bitmap. It may hold the shared errorBitmap; entries
     * leave through evictCache, moveToSoftCache or releaseMemory.
     */
    protected HashMap bitmapCache;
    /**
     * Position to SoftReference<Bitmap> for bitmaps demoted from bitmapCache, so the garbage
     * collector may reclaim them; loadCurrentBitmap reuses and removes an entry when it is still
     * alive.
     */
    protected ConcurrentHashMap softCache;
    protected int maxCacheSize;
    /**
     * Count of bitmapCache entries other than errorBitmap, checked against maxCacheSize.
     * cacheBitmap increments it, demotion to softCache decrements it and releaseMemory zeroes it.
     */
    protected int cacheCount;
    /**
     * Placeholder decoded lazily and shared by every failed position, so it is neither counted nor
     * recycled when evicted.
     */
    protected Bitmap errorBitmap;
    protected boolean paused = false;

    /**
     * Position the single-item operations work on; -1 means no position was selected.
     */
    protected int currentPosition = 0;
    /**
     * Inclusive bounds of the visible range, set by setRange. Positions inside it are loaded first
     * and are never evicted by evictCache.
     */
    protected int rangeStart = 0;
    protected int rangeEnd = 0;
    /**
     * One Integer state code per item index, in item order; initStates rebuilds it and stop clears
     * it.
     */
    protected ArrayList states;
    protected Context context;

    /**
     * When above 0, decoding goes through resizePhotoFromLocalFile with this value; otherwise the
     * file is decoded at full size.
     */
    protected int sampleSize = -1;
    protected ResultCallback listener;
    private ImageLoaderTask task;
    /**
     * When true, the URL gets thumbnail parameters both in loadItem and in loadCurrentBitmap, so
     * both derive the cache path from the same URL.
     */
    private boolean transformUrl;

    public AbstractImageLoader(Context context, ResultCallback listener, ArrayList items, int maxCacheSize, int sampleSize, boolean transformUrl) {
        states = new ArrayList();
        bitmapCache = new HashMap();
        softCache = new ConcurrentHashMap();
        this.maxCacheSize = 30;
        this.cacheCount = 0;
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.maxCacheSize = maxCacheSize;
        this.sampleSize = sampleSize;
        this.transformUrl = transformUrl;
    }

    /**
     * Returns the image URL for an item index; a null or empty result means the item has no image
     * and gets state 7.
     */
    public abstract String getUrl(int index);

    /**
     * Records the outcome of loadItem for currentPosition: an empty or null path sets 3 (failed),
     * any other path sets 2 (downloaded). Does nothing when currentPosition is -1 or out of range,
     * for example after stop has cleared states.
     */
    void markStatus(String localPath) {
        if (states != null) {
            synchronized (states) {
                if (this.currentPosition >= 0 && states.size() > this.currentPosition) {
                    if (TextUtils.isEmpty(localPath)) {
                        states.set(currentPosition, 3); // failed
                    } else {
                        states.set(currentPosition, 2); // downloaded
                    }
                }
            }
        }
    }

    /**
     * Checks only the strong cache. A position holding errorBitmap counts as cached; a position
     * that is only in softCache does not.
     */
    boolean isCached(Integer pos) {
        boolean bRet = false;
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(pos)) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * True only for state 1. Out-of-range positions, and every position after stop clears states,
     * report false.
     */
    private boolean isPending(int pos) {
        boolean ret = false;
        if (states != null && pos != -1 && pos <= states.size()) {
            synchronized (states) {
                if (pos >= 0 && states.size() > pos) {
                    int nState = ((Integer) states.get(pos)).intValue();
                    if (nState == 1) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Rejects only -1; other negative or oversized values pass.
     */
    final boolean isValidPosition(int pos) {
        return pos != -1;
    }

    /**
     * A position qualifies when it has a URL, its state is not 1, and bitmapCache has no entry for
     * it. For example, a downloaded (2) or failed (3) item whose bitmap was evicted qualifies,
     * while a pending (1) item does not.
     */
    final boolean needsLoad(int pos) {
        return hasUrl(pos) && !isPending(pos) && !isCached(Integer.valueOf(pos));
    }
    /**
     * check whether the item at the given position has a non-empty url
     */
    private boolean hasUrl(int nPos) {
        boolean bRet = false;
        String url = getUrl(nPos);
        if (!TextUtils.isEmpty(url)) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Fills states with one code per item, 7 for an empty URL and 1 otherwise, so state indices
     * match item indices.
     */
    private void initStates() {
        if (states != null) {
            synchronized (states) {
                states.clear();
                int i;
                for (i = 0; i < items.size(); i++) {
                    String url = getUrl(i);
                    if (TextUtils.isEmpty(url)) {
                        states.add(Integer.valueOf(7)); // no url
                    } else {
                        states.add(Integer.valueOf(1));
                    }

                }
            }

        }
    }

    /**
     * Returns true when the scan from index 0 finds no position that needs loading; null or empty
     * items also give true.
     */
    final boolean isFinished() {
        boolean ret = true;
        int position = -1;
        if (items != null && items.size() != 0) {
            synchronized (items) {
                for (int index = 0; index <= items.size(); index++) {
                    if (needsLoad(index)) {
                        if (isCached(index)) {
                            continue;
                        }
                        position = index;
                        break;
                    }
                }
                if (position != -1) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    // Select the first pending image position, searching from the current view
    // position to the end, then from the beginning
    final void selectCurrentPending() {
        // Resetting first makes the result -1 when items is null or empty or no state is 1.
        currentPosition = -1;
        if (items == null) {
            return;
        }
        if (items.size() == 0) {
            return;
        }
        synchronized (items) {
            // The first pass runs from rangeStart to the end and the second from 0 up to
            // rangeStart. Example: 10 items, rangeStart 4, pending at 2 and 6 picks 6.
            for (int nPos = rangeStart; nPos < items.size(); nPos++) {
                if (isPending(nPos)) {
                    currentPosition = nPos;
                    break;
                }
            }
            if (currentPosition != -1) {
                return;
            }

            for (int nPos = 0; nPos < rangeStart; nPos++) {
                if (isPending(nPos)) {
                    currentPosition = nPos;
                    break;
                }
            }
        }

    }

    /**
     * Downloads the URL for currentPosition into the app's private image cache and returns the
     * local path. A URL that CommonUtils.isHttpUrl rejects yields null, which markStatus records
     * as failed; download exceptions reach the caller.
     */
    final String loadItem() throws LoadException, SaveException, ConnectException {
        String path = null;
        String url = getUrl(currentPosition);
        if (CommonUtils.isHttpUrl(url)) {
            if (transformUrl) {
                url = ImageUtils.appendThumbnailParams(url, context);
            }
            path = ImageUtils.cachePrivateImage(context, url,
                    "", "");
        }
        LogUtils.logError("Downloader", "[loadItem]- download pos: " + currentPosition + " with url: " + url + " local path: " + path);
        return path;
    }

    // Navigate to next image to download
    final void selectNextPosition() {
        // Stays -1 when neither the visible range nor the prefetch search finds a position.
        int position = -1;

        if (items == null) {
            return;
        }
        if (items.size() == 0) {
            return;
        }
        synchronized (items) {
            // Scans the visible range inclusively; rangeStart 3 and rangeEnd 5 checks 3, 4 and 5.
            for (int k = rangeStart; k <= rangeEnd; k++) {
                if (needsLoad(k)) {
                    if (isCached(k)) {
                    } else {
                        position = k;
                        break;
                    }

                }
            }

            // Current view finished , start prefetch
            if (position == -1 && bitmapCache != null) {

                // Prefetching outside the visible range happens only while the strong cache has
                // room.
                if (cacheCount < maxCacheSize) {
                    // maxStep is the larger distance to either end of the list. Example: 20 items
                    // and range 5..8 give max(5, 12) = 12.
                    int maxStep = Math.max(rangeStart, items.size() - rangeEnd);
                    int k = 1;
                    do {
                        if (k > maxStep) {
                            break;
                        }
                        // Ends once both candidate positions at distance k fall outside states.
                        if (rangeEnd + k >= states.size() && rangeStart - k < 0) {
                            break;
                        }
                        // At each distance the position after the range is tried before the one
                        // before it. The earlier one is checked only when the later one does not
                        // qualify; with range 5..8, k=1 tests 9, then 4.
                        if (rangeEnd + k < states.size() && needsLoad(rangeEnd + k)) {
                            if (isCached(rangeEnd + k)) {
                            } else {
                                position = rangeEnd + k;
                                break;
                            }

                        } else if (rangeStart - k >= 0 && needsLoad(rangeStart - k)) {
                             if (isCached(rangeStart - k)) {
                            } else {
                                position = rangeStart - k;
                                break;
                            }

                        }
                        k++;
                    } while (true);
                }
            }
            currentPosition = position;
        }

    }

    /**
     * Puts a bitmap for currentPosition into bitmapCache. A downloaded position reuses its live
     * soft-cached bitmap or decodes the cached file; any other state, or a failed decode, stores
     * errorBitmap.
     */
    final void loadCurrentBitmap() {
        if (isCached(Integer.valueOf(currentPosition))) {
            return;
        }
        Bitmap bitmap = null;
        if (isLoaded(currentPosition)) {
            String url = getUrl(currentPosition);
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (transformUrl) {
                url = ImageUtils.appendThumbnailParams(url, context);
            }
            // Applies the same URL transformation as loadItem, so the path is derived from the URL
            // that was downloaded.
            String localPath = ImageUtils.getCachePrivatePath(context, url);

            if (softCache == null) {
                return;
            }
            synchronized (softCache) {
                SoftReference<Bitmap> bitmapRef = (SoftReference<Bitmap>) softCache
                        .get(currentPosition);
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    // The soft entry is removed even if its referent was cleared, since the bitmap
                    // is about to re-enter the strong cache.
                    softCache.remove(Integer.valueOf(currentPosition));
                }
            }

            if (bitmap == null) {
                if (this.sampleSize > 0) {
                    bitmap = ImageUtils.resizePhotoFromLocalFile(localPath, this.sampleSize, null);
                } else {
                    bitmap = ImageUtils.decodeBitmapFromLocalFile(localPath, (BitmapFactory.Options) null);
                }
            }
            if (bitmap == null) {
                bitmap = getErrorBitmap();
            }
        } else {
            bitmap = getErrorBitmap();
        }
        if (bitmap != null) {
            cacheBitmap(Integer.valueOf(currentPosition), bitmap);
        }
    }

    /**
     * Returns only strong-cache entries, possibly errorBitmap, and null when absent.
     */
    public Bitmap getCachedBitmap(Integer pos) {
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(pos)) {
                    return (Bitmap) bitmapCache.get(pos);

                }

            }

        }
        return null;
    }

    /**
     * Synchronized on the loader; while a task exists and is not stopped, repeated calls do
     * nothing.
     */
    public synchronized void start() {
        if (task == null || task.isStopped()) {
            LogUtils.logDebug("Downloader", "StartDownload");
            // reset the per-item states before starting a new task
            initStates();
            task = new ImageLoaderTask(this);
            CommonUtils.executeTask(task, new Void[0]);
        }
    }

    /**
     * Inclusive bounds with no check that start <= end or that they fall inside items.
     */
    public final void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Stores the bitmap if there is room. Otherwise it evicts out-of-range entries and retries,
     * and if the cache is still full it recycles the bitmap unless it is errorBitmap. Example:
     * maxCacheSize 2, range 0..5, entries at 3 and 9; inserting 4 demotes 9 (count 2→1), then
     * stores 4 (count 2).
     */
    public synchronized void cacheBitmap(Integer pos, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // With no map to hold it, the bitmap is recycled and nothing is stored.
        if (bitmapCache == null) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            return;
        }
        synchronized (bitmapCache) {
            if (bitmapCache != null && cacheCount < maxCacheSize) {
                bitmapCache.put(pos, bitmap);
                // errorBitmap is shared, so its entries do not use up cache capacity.
                if (bitmap != errorBitmap) {
                    ++cacheCount;
                }

            } else {
                // cache is full
                evictCache();
                if (bitmapCache != null && cacheCount < maxCacheSize) {
                    bitmapCache.put(pos, bitmap);
                    if (bitmap != errorBitmap) {
                        ++cacheCount;
                    }

                } else {
                    // The caller's bitmap is recycled here, so callers must not use it after a
                    // failed insert.
                    if (bitmap != null && bitmap != errorBitmap) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }

            }
        }

    }

    /**
     * Cancels the task and clears states (only when a task existed), so isPending and isLoaded
     * then report false everywhere. It always demotes every strong-cached bitmap to softCache.
     */
    public void stop() {
        LogUtils.logDebug("Downloader", "stopDownload");
        if (task != null) {
            task.cancel();
            task = null;

            if (states != null) {
                synchronized (states) {
                    if (states != null) {
                        states.clear();
                    }
                }

            }

        }
        moveToSoftCache();

    }
    /**
     * check pos of item has been downloaded or not
     *
     * @param nPos :the position need to check
     */
    public boolean isLoaded(int nPos) {
        // True only for state 2; ranges outside states give false.
        boolean bRet = false;
        if (states != null && nPos != -1 && nPos <= states.size()) {
            synchronized (states) {
                if (nPos >= 0 && nPos < states.size()) {
                    int nState = ((Integer) states.get(nPos)).intValue();
                    if (nState == 2) {
                        bRet = true;
                    }

                }

            }

        }

        return bRet;
    }

    /**
     * Decoded once and reused; releaseMemory recycles it and sets it to null, so the next call
     * decodes it again.
     */
    public Bitmap getErrorBitmap() {
        if (errorBitmap == null) {
            errorBitmap = ImageUtils
                    .decodeBitmapFromResource(context, R.drawable.photo_frame_error);
        }
        return errorBitmap;
    }

    // evict unusing bitmap from hashmap to softcache, with
    // respect to current view range
    protected synchronized void evictCache() {
        // Removes entries outside [rangeStart, rangeEnd]; with range 4..6 and entries 2, 5 and 8,
        // entries 2 and 8 go. Non-error bitmaps move to softCache and decrement cacheCount. Keys
        // are removed after the loop because removing through the map while iterating its entry
        // set would throw ConcurrentModificationException.
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                Set set = bitmapCache.entrySet();
                ArrayList keys = new ArrayList();
                for (Iterator i = set.iterator(); i.hasNext();) {
                    java.util.Map.Entry me = (java.util.Map.Entry) i.next();
                    Bitmap bitmap = (Bitmap) me.getValue();
                    Integer currentPos = (Integer) me.getKey();
                    // Is out of current view?
                    if ((bitmap != null && currentPos.intValue() < rangeStart)
                            || (bitmap != null && currentPos.intValue() > rangeEnd)) {
                        if (bitmap != null && bitmap != errorBitmap) {
                            // keep a soft reference to the bitmap
                            softCache.put(me.getKey(), new SoftReference(bitmap));
                            --cacheCount;
                        }
                        keys.add(me.getKey());

                    }
                }
                for (Iterator i = keys.iterator(); i.hasNext();) {
                    Object k = i.next();
                    if (k != null) {
                        bitmapCache.remove(k);
                    }

                }
            }
        }
    }

    /**
     * Cancels the task without clearing states, recycles every strong and soft bitmap, empties
     * both maps, and recycles errorBitmap; all of this happens only while bitmapCache is non-null.
     */
    public void releaseMemory() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (bitmapCache != null) {
            LogUtils.logError("Downloader", "[releaseMemory] **************");
            synchronized (bitmapCache) {
                Set set = bitmapCache.entrySet();
                if (set != null && set.size() > 0) {
                    ArrayList keys = new ArrayList();
                    for (Iterator i = set.iterator(); i.hasNext();) {
                        java.util.Map.Entry me = (java.util.Map.Entry) i.next();
                        Bitmap bitmap = (Bitmap) me.getValue();
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                            keys.add(me.getKey());
                        }
                    }
                    for (Iterator i = keys.iterator(); i.hasNext();) {
                        Object k = i.next();
                        if (k != null) {
                            bitmapCache.remove(k);
                        }

                    }
                }
                // Every counted entry has just been removed, so the count restarts at zero.
                cacheCount = 0;

                if (softCache != null) {
                    Set softSet = softCache.entrySet();
                    if (softSet != null && softSet.size() > 0) {
                        for (Iterator i = softSet.iterator(); i.hasNext();) {
                            java.util.Map.Entry me = (java.util.Map.Entry) i.next();
                            SoftReference ref = (SoftReference) me.getValue();
                            if (ref != null) {
                                Bitmap bitmap = (Bitmap) ref.get();
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                        }

                    }
                    // Cleared after recycling so no reference to a recycled bitmap stays
                    // reachable.
                    softCache.clear();
                }

            }
            if (errorBitmap != null) {
                errorBitmap.recycle();
                errorBitmap = null;
            }

        }
    }
    //move all cached bitmap to soft cache, so that can be recycled
    protected synchronized void moveToSoftCache() {
        // Unlike evictCache, this ignores the visible range. It removes every non-recycled entry,
        // moving non-error bitmaps to softCache with a decrement; recycled bitmaps stay in the
        // map.
        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                Set set = bitmapCache.entrySet();
                ArrayList keys = new ArrayList();
                for (Iterator i = set.iterator(); i.hasNext();) {
                    java.util.Map.Entry me = (java.util.Map.Entry) i.next();
                    Bitmap bitmap = (Bitmap) me.getValue();
                    if ((bitmap != null && !bitmap.isRecycled())) {
                        if (bitmap != null && !bitmap.isRecycled() && bitmap != errorBitmap) {
                            // keep a soft reference to the bitmap
                            softCache.put(me.getKey(), new SoftReference(bitmap));
                            --cacheCount;
                        }
                        keys.add(me.getKey());

                    }
                }

                for (Iterator i = keys.iterator(); i.hasNext();) {
                    Object k = i.next();
                    if (k != null) {
                        bitmapCache.remove(k);
                    }

                }

            }
        }

    }
}
