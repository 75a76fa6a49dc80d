/*
 * Caches widget thumbnail bitmaps by URL in two tiers. The first is an access-ordered map of
 * strong references, guarded by locking on that map. The second is a static concurrent map of soft
 * references that receives entries pushed out of the first. Lookups check the strong tier first,
 * then the soft tier, and inserts go only into the strong tier. One shared instance is kept in
 * WidgetStore.controller.
 */
package com.pelnetia.catchew.widget;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
    /**
     * Holds at most six entries; BitmapLruMap moves any overflow into softCache.
     */
    private final HashMap lruCache = new BitmapLruMap(this, 3, 0.75F, true);
    static final ConcurrentHashMap softCache = new ConcurrentHashMap(3);

    public static BitmapCache getInstance(Context context) {
        if (WidgetStore.controller == null) {
            WidgetStore.controller = new BitmapCache();
        }
        return WidgetStore.controller;
    }

    public Bitmap getBitmap(String url) {
        SoftReference<Bitmap> softBitmap;
        synchronized (lruCache) {
            Bitmap bitmap = (Bitmap) lruCache.get(url);
            if (bitmap != null) {
                // Re-inserting the hit puts it at the newest end, so it is evicted last.
                lruCache.remove(url);
                lruCache.put(url, bitmap);
                return bitmap;
            }
        }
        softBitmap = (SoftReference)softCache.get(url);
        if (softBitmap != null) {
           Bitmap bitmap = (Bitmap)softBitmap.get();
            // A cleared reference means the bitmap was reclaimed, so its entry is dropped and null
            // is returned.
            if(bitmap!=null)
                return bitmap;
            else
                softCache.remove(url);
        }

        return null;
    }

    public void clearCache() {
        synchronized (lruCache) {
            lruCache.clear();
        }
        softCache.clear();
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (lruCache) {
                if (!lruCache.containsKey(url))
                    lruCache.put(url, bitmap);
            }
        }
    }

}
