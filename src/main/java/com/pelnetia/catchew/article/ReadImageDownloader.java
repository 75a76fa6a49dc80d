/*
 * Downloads and decodes thumbnail images for a list of PagedResult groups. Decoded bitmaps are
 * kept in a strong memoryCache keyed by label_url and moved to a softCache of SoftReferences when
 * memory is pruned. One DownloadTask alternates nextUrlToDownload/downloadItem/markDownloaded with
 * nextUrlToDecode/decodeAndStore. The next-URL methods set currentGroup, which the task reads
 * straight after. Only groups startIndex..endIndex and the high-priority group are scanned, the
 * latter first, each within its pageIndex..pageCount window. setRange and setHighPriority clear
 * the finished flags so that the task resumes.
 */
package com.pelnetia.catchew.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.PagedResult;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.ImageUtils;
import com.pelnetia.catchew.util.LogUtils;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReadImageDownloader {

    /**
     * Group that owns the URL last returned by nextUrlToDownload or nextUrlToDecode, or null when
     * none was found. Each of those calls resets it.
     */
    PagedResult currentGroup;
    private int startIndex;
    private int endIndex;
    private Context context;
    private Bitmap errorBitmap;
    /**
     * nextUrlToDownload sets this when no group has an undownloaded article. startDownload,
     * setRange and setHighPriority clear it.
     */
    boolean downloadFinished = false;
    /**
     * Set only once downloadFinished is already true, so decoding is not declared done while
     * downloads can still add work.
     */
    boolean decodeFinished = false;
    /**
     * Maps URL to Integer status. markDownloaded stores 2 and DownloadTask stores other values on
     * failure. Any entry excludes a URL from download, while isDownloaded needs the value 2.
     */
    HashMap urlStates = new HashMap();
    ArrayList groups = new ArrayList();
    ResultCallback listener;
    private HashMap memoryCache = new HashMap();
    private ConcurrentHashMap softCache = new ConcurrentHashMap();
    private DownloadTask downloadTask;
    /**
     * -1 means no group has high priority.
     */
    private int highPriorityIndex = -1;

    public ReadImageDownloader(final Context context, final ResultCallback callback, final ArrayList pagedResults) {
        this.context = context;
        this.groups = pagedResults;
        this.listener = callback;
    }

    /**
     * Returns the first article in the group's pageIndex..pageCount window that has a non-empty
     * subtitle and no urlStates entry. pageCount is capped at the last index: with 5 items,
     * pageIndex 3 and pageCount 9, only indexes 3 and 4 are checked.
     */
    private Article findFirstUndownloaded(final PagedResult pagedResult) {
        if (pagedResult == null) {
            return null;
        }

        final List items = pagedResult.getItems();
        if (items == null || items.size() == 0) {
            return null;
        }

        int pageCount = pagedResult.getPageCount();
        if (pageCount >= items.size()) pageCount = items.size()-1;

        LogUtils.logDebug("ReadImageDownloader", "===> Size:  " + items.size() + "/ Last : " + pagedResult.getPageCount() + " / Max: " + pageCount);

        for (int i = pagedResult.getPageIndex(); i <= pageCount; ++i) {
            // A negative pageIndex just skips the indexes below zero.
            if (i < 0 || i >= items.size())
                continue;

            final Article article = (Article) items.get(i);
            if (article != null
                    && !TextUtils.isEmpty(article.getSubtitle())
                    && !urlStates.containsKey(article.getSubtitle())) {
                return article;
            }
        }

        return null;
    }

    /**
     * Uses the same window as findFirstUndownloaded, but picks an article whose URL already has a
     * status of any value and whose label_url key is not yet in memoryCache. Failed URLs are
     * therefore chosen too, and end up holding the error bitmap.
     */
    private Article findNextToDecode(final PagedResult pagedResult) {
        if (pagedResult == null) {
            return null;
        }

        final List items = pagedResult.getItems();
        if (items == null || items.size() == 0) {
            return null;
        }

        int pageCount = pagedResult.getPageCount();
        if (pageCount >= items.size()) {
            pageCount = items.size()-1;
        }

        for (int i = pagedResult.getPageIndex(); i <= pageCount; ++i) {
            if (i < 0 || i >= items.size())
                continue;

            final Article article = (Article) items.get(i);
            if (article != null && !TextUtils.isEmpty(article.getSubtitle())) {
                String key = buildCacheKey(pagedResult.getLabel(), article.getSubtitle());
                if (urlStates.containsKey(article.getSubtitle()) && !isInMemory(key)) {
                    return article;
                }
            }
        }

        return null;
    }

    /**
     * Fills memoryCache for key, and does nothing if the key is already there. For a URL with
     * status 2 it first takes a bitmap still alive in softCache, removing that entry, and
     * otherwise decodes the cached file. A failed decode, an out-of-memory error or a URL not
     * marked downloaded stores the shared error bitmap.
     */
    final void decodeAndStore(String url, final String key) {
        if (isInMemory(key)) {
            return;
        }

        Bitmap bitmap = null;
        if (isDownloaded(url)) {
            // Uses the same thumbnail-param URL that downloadItem caches, so both calls point at
            // one file.
            final String filePath = ImageUtils.getCachePrivatePath(context, ImageUtils.appendThumbnailParams(url, context));
            // Stores nothing, so the key stays eligible in findNextToDecode. A null softCache
            // means releaseMemory has already run.
            if (TextUtils.isEmpty(filePath) || this.softCache == null) {
                return;
            }

            synchronized (this.softCache) {
                SoftReference bitmapReference = (SoftReference) this.softCache.get(key);
                if (bitmapReference != null) {
                    bitmap = (Bitmap) bitmapReference.get();
                    softCache.remove(key);
                }
            }

            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(filePath, null);
                } catch (OutOfMemoryError error) {
                    LogUtils.logError("ReadImageDownloader[decodeBitmapFromeLocalFile]", error.toString());
                    // Frees strong references outside the current windows. bitmap is still null at
                    // this point, so the error bitmap is stored.
                    moveOutOfRangeToSoft();
                }
            }

            if (bitmap == null) {
                bitmap = getErrorBitmap();
            }
        } else {
            bitmap = getErrorBitmap();
        }

        if (bitmap != null) {
            putBitmap(key, bitmap);
        }
    }

    /**
     * Only URLs that CommonUtils.isHttpUrl accepts are cached, through ImageUtils, with thumbnail
     * params added. Other URLs return null without throwing, and DownloadTask still marks them
     * downloaded. Exceptions pass to DownloadTask, which records a failure status.
     */
    final String downloadItem(final String url) throws LoadException, SaveException, ConnectException {
        String filePath = null;
        if (CommonUtils.isHttpUrl(url)) {
            filePath = ImageUtils.cachePrivateImage(context, ImageUtils.appendThumbnailParams(url, context), "", "");
        }

        LogUtils.logError("ReadImageDownloader", "[loadItem]- download url: " + url + " local path: " + filePath);
        return filePath;
    }

    final String buildCacheKey(final String category, final String key) {
        if (TextUtils.isEmpty(category) | TextUtils.isEmpty(key))
            return null;

        return category +"_" + key;
    }

    /**
     * Stores status 2, the value isDownloaded checks. Empty URLs are ignored.
     */
    final void markDownloaded(String url) {
        if (urlStates == null) {
            return;
        }

        synchronized (urlStates) {
            if (!TextUtils.isEmpty(url)) {
                urlStates.put(url, 2);
            }
        }
    }

    /**
     * Checks only the strong cache, so an image held only in softCache still counts as not
     * decoded.
     */
    final boolean isInMemory(final String key) {
        if (memoryCache == null) {
            return false;
        }

        synchronized (memoryCache) {
            if (memoryCache.containsKey(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the garbage collector has cleared the reference. The entry itself is left
     * in place.
     */
    private Bitmap getSoftCachedBitmap(final String key) {
        Bitmap bitmap = null;
        if (softCache == null) {
            return null;
        }

        synchronized (softCache) {
            SoftReference bitmapReference = (SoftReference) softCache.get(key);
            if (bitmapReference != null) {
                bitmap = (Bitmap) bitmapReference.get();
            }
        }

        return bitmap;
    }

    /**
     * Checks the high-priority group first, then the range in order, skipping the high-priority
     * index already checked. With startIndex 2, endIndex 4 and highPriorityIndex 3, the order is
     * groups 3, 2, 4. Returns "" and sets downloadFinished when nothing is found; it returns null
     * only when groups is null.
     */
    final String nextUrlToDownload() {
        String url = "";
        currentGroup = null;

        if (groups == null) {
            return null;
        }

        synchronized (groups) {
            if (groups.size() > 0) {
                if (highPriorityIndex >= 0 && highPriorityIndex < groups.size()) {
                    PagedResult curGroup = (PagedResult) groups.get(highPriorityIndex);
                    if (curGroup != null) {
                        Article article = findFirstUndownloaded(curGroup);
                        if (article != null) {
                            currentGroup = curGroup;
                            url = article.getSubtitle();
                        }
                    }
                }

                if (currentGroup == null) {
                    // The i < size bound stops an endIndex beyond the list from reading past the
                    // end.
                    for (int i = startIndex; i <= endIndex && i < groups.size(); ++i) {
                        if (i != highPriorityIndex) {
                            PagedResult curGroup = (PagedResult) groups.get(i);
                            Article article = findFirstUndownloaded(curGroup);
                            if (article != null) {
                                currentGroup = curGroup;
                                url = article.getSubtitle();
                                break;
                            }
                        }
                    }
                }
            }

            if (currentGroup == null) {
                downloadFinished = true;
                LogUtils.logDebug("ReadImageDownloader", "********finish decode*************");
            }
        }

        return url;
    }

    /**
     * Scans in the same order as nextUrlToDownload, but with findNextToDecode. Returns "" when
     * nothing is found, including when groups is null.
     */
    final String nextUrlToDecode() {
        String url = "";
        currentGroup = null;

        if (groups == null) {
            return url;
        }

        synchronized (groups) {
            if (groups.size() > 0) {
                if (highPriorityIndex >= 0 && highPriorityIndex < groups.size()) {
                    PagedResult curGroup = (PagedResult) groups.get(highPriorityIndex);
                    if (curGroup != null) {
                        Article article = findNextToDecode(curGroup);
                        if (article != null) {
                            currentGroup = curGroup;
                            url = article.getSubtitle();
                        }
                    }
                }

                if (currentGroup == null) {
                    for (int i = startIndex; i <= endIndex && i < groups.size(); ++i) {
                        if (i != highPriorityIndex) {
                            PagedResult curGroup = (PagedResult) groups.get(i);
                            Article article = findNextToDecode(curGroup);
                            if (article != null) {
                                currentGroup = curGroup;
                                url = article.getSubtitle();
                                break;
                            }
                        }
                    }
                }
            }

            if (currentGroup == null && downloadFinished) {
                decodeFinished = true;
                LogUtils.logDebug("ReadImageDownloader", "********finish decode*************");
            }
        }

        return url;
    }

    /**
     * Keeps in memoryCache only the keys inside each in-range group's page window; the
     * high-priority group keeps all of its items. Every other bitmap moves to softCache. The
     * shared error bitmap is only dropped from memory. The windows are read under groups and
     * memoryCache is pruned after, so memoryCache is never held while waiting for groups, which
     * the download task holds while it checks memory.
     */
    private void moveOutOfRangeToSoft() {
        if (memoryCache == null) {
            return;
        }

        HashMap keys = new HashMap();

        synchronized (groups) {
            for (int i = startIndex; i <= endIndex && i < groups.size(); ++i) {
                PagedResult curGroup = (PagedResult) groups.get(i);
                List items = curGroup.getItems();
                // A group with a negative pageIndex adds no keys, even the high-priority one, so
                // all its bitmaps move out.
                if (items != null && curGroup.getPageIndex() >= 0) {
                    int index = curGroup.getPageIndex();
                    int last = curGroup.getPageCount();

                    // The high-priority group keeps every item: with 10 items it keeps indexes 0
                    // to 9, whatever its window is.
                    if (i == highPriorityIndex) {
                        last = items.size() -1;
                        index = 0;
                    } else if (last >= items.size())
                        last = items.size() -1;

                    for( ; index <= last; ++index) {
                        Article article = (Article) items.get(index);
                        if (!TextUtils.isEmpty(article.getSubtitle())) {
                            String key = buildCacheKey(curGroup.getLabel(), article.getSubtitle());
                            keys.put(key, true);
                        }
                    }
                }
            }
        }

        synchronized (memoryCache) {
            Set entries = memoryCache.entrySet();
            ArrayList deletedKeys = new ArrayList();
            Iterator iterator = entries.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!keys.containsKey(entry.getKey())) {
                        Bitmap bitmap = (Bitmap) entry.getValue();
                        // Null or recycled entries are left in memoryCache.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (bitmap != null && !bitmap.isRecycled() && bitmap != this.errorBitmap) {
                                this.softCache.put(entry.getKey(), new SoftReference(bitmap));
                            }

                            deletedKeys.add(entry.getKey());
                        }
                    }
                }

                // Keys are removed only after the scan, because removing while the HashMap
                // iterator is in use would throw ConcurrentModificationException.
                iterator = deletedKeys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    this.memoryCache.remove(key);
                }

                return;
            }
        }
    }

    /**
     * Looks up label_url in memoryCache. On a miss, a soft-cached bitmap that is still alive is
     * moved back into memoryCache. Returns null if neither cache holds it. putBitmap locks
     * memoryCache again, which works because Java monitors are reentrant.
     */
    public Bitmap getBitmapFromCache(final String category, final String url) {
        if (this.memoryCache == null) {
            return null;
        }

        LogUtils.logDebug("ReadImageDownloader", "getBitmapFromCache: url = " + url);
        synchronized (this.memoryCache) {
            final String key = buildCacheKey(category, url);
            Bitmap bitmap = (Bitmap) this.memoryCache.get(key);
            if (bitmap == null) {
                bitmap = this.getSoftCachedBitmap(key);
                if (bitmap != null) {
                    this.softCache.remove(key);
                    this.putBitmap(key, bitmap);
                }
            }

            return bitmap;
        }
    }

    /**
     * Creates a task only when none exists or the current one was cancelled. Both finished flags
     * are reset so the new task scans from the start.
     */
    public void startDownload() {
        if (this.downloadTask == null || this.downloadTask.isCancelRequested()) {
            LogUtils.logDebug("ReadImageDownloader", "StartDownload");
            this.decodeFinished = false;
            this.downloadFinished = false;
            this.downloadTask = new DownloadTask(this);
            CommonUtils.executeTask(this.downloadTask, new Void[0]);
        }
    }

    /**
     * Sets the inclusive group range. With stop set, pruning runs before highPriorityIndex is
     * reset, so the old high-priority group still keeps all of its items in that pass.
     */
    public void setRange(int start, int end, boolean stop) {
        this.startIndex = start;
        this.endIndex = end;

        if(stop) {
            moveOutOfRangeToSoft();
        }

        this.highPriorityIndex = -1;
        this.downloadFinished = false;
        this.decodeFinished = false;
    }

    /**
     * Finds the first group whose label equals category and sets its window to index..last. When
     * stop is true it also becomes the high-priority group. Memory is then pruned against the new
     * window, with groups still held, and moveOutOfRangeToSoft takes that lock again. An unknown
     * category changes nothing.
     */
    public void setHighPriority(String category, int index, int last, boolean stop) {
        if (groups == null || groups.size() == 0)
            return;

        LogUtils.logError("ReadImageDownloader", "==============> SET HIGH PRIORITY at: "
                + category + ": " + index+ " / " + last + "Hight priority: " + stop);
        synchronized (this.groups) {
            for(int i = 0; i < groups.size(); ++i) {
                PagedResult curGroup = (PagedResult) groups.get(i);
                if (!TextUtils.equals(curGroup.getLabel(), category)) {
                    continue;
                }

                if (stop) {
                    highPriorityIndex = i;
                }

                curGroup.setPageIndex(index);
                curGroup.setPageCount(last);

                moveOutOfRangeToSoft();
                downloadFinished = false;
                decodeFinished= false;
                break;
            }
        }
    }

    /**
     * Puts the bitmap into memoryCache under key, replacing any earlier value. A null bitmap is
     * ignored.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (memoryCache == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }

        synchronized (memoryCache) {
            if (memoryCache != null) {
                memoryCache.put(key, bitmap);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * True only when urlStates holds status 2 for url. A failure status and an absent URL both
     * give false.
     */
    public boolean isDownloaded(String url) {
        boolean downloaded = false;
        if (urlStates == null || TextUtils.isEmpty(url)) {
            return false;
        }

        synchronized (urlStates) {
            if (urlStates.containsKey(url)
                    && ((Integer) urlStates.get(url)).intValue() == 2) {
                downloaded = true;
            } else {
                downloaded = false;
            }
        }

        return downloaded;
    }

    public String getCategory(String url) {
        String category = null;

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final int pos = url.indexOf("_");
        category = url.substring(0, pos);
        return category;
    }

    /**
     * urlStates is cleared only when a task was running, which makes every URL eligible for
     * download again. All live memory bitmaps always move to softCache.
     */
    public void stopDownload() {
        LogUtils.logDebug("ReadImageDownloader", "stopDownload");
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
            if (urlStates != null) {
                synchronized (urlStates) {
                    urlStates.clear();
                }
            }
        }
        moveBitmapsToSoftCache();
    }

    /**
     * @return placeholder bitmap used when an image is not downloaded
     * or cannot be decoded.
     */
    protected Bitmap getErrorBitmap() {
        // Decoded once and shared by every failed key. releaseMemory recycles it and sets it to
        // null, so the next call decodes it again.
        if (errorBitmap == null) {
            errorBitmap =
                    ImageUtils.decodeBitmapFromResource(context, R.drawable.photo_error);
        }
        return errorBitmap;
    }


    /**
     * Works like moveOutOfRangeToSoft with no keys kept: every live bitmap except the error bitmap
     * gets a soft reference, and every live entry leaves memoryCache.
     */
    protected synchronized void moveBitmapsToSoftCache() {
        if (memoryCache == null) {
            return;
        }

        synchronized (memoryCache) {
            Set entries = memoryCache.entrySet();

            ArrayList deletedKeys = new ArrayList();
            Iterator iterator = entries.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    Bitmap bitmap = (Bitmap) entry.getValue();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (bitmap != null && !bitmap.isRecycled() && bitmap != this.errorBitmap) {
                            this.softCache.put(entry.getKey(), new SoftReference(bitmap));
                        }

                        deletedKeys.add(entry.getKey());
                    }
                }

                // Removal is done after the scan to avoid ConcurrentModificationException on the
                // HashMap iterator.
                iterator = deletedKeys.iterator();

                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    this.memoryCache.remove(key);
                }

                return;
            }
        }
    }

    /**
     * Cancels the task and recycles every live bitmap in memoryCache and every one still reachable
     * from softCache. softCache is then set to null, so later decodeAndStore calls return early
     * and soft lookups return null. All of this, including recycling the error bitmap, happens
     * only when memoryCache is non-null.
     */
    public void releaseMemory() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        if (memoryCache != null) {
            LogUtils.logError("ReadImageDownloader", "[releaseMemory] **************");
            synchronized (memoryCache) {
                Set entries = memoryCache.entrySet();
                if (entries != null && entries.size() > 0) {

                    ArrayList deletedKeys = new ArrayList();
                    Iterator iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Bitmap bitmap = (Bitmap) entry.getValue();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            deletedKeys.add(entry.getKey());
                        }
                    }

                    // Keys are removed after iteration for the same
                    // ConcurrentModificationException reason as in the other pruning methods.
                    for (int i = 0; i < deletedKeys.size(); ++i) {
                        String key = (String) deletedKeys.get(i);
                        memoryCache.remove(key);
                    }
                }

                if (softCache != null) {
                    entries = softCache.entrySet();
                    if (entries != null && entries.size() > 0) {
                        Iterator iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            SoftReference bitmapReference = (SoftReference) entry.getValue();
                            if (bitmapReference != null) {
                                Bitmap bitmap = (Bitmap) bitmapReference.get();
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }

                    softCache.clear();
                    softCache = null;
                }
            }

            if (errorBitmap != null) {
                errorBitmap.recycle();
                errorBitmap = null;
            }
        }
    }
}
