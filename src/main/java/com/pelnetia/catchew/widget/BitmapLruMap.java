/*
 * Access-ordered map for BitmapCache's strong tier that caps itself at six entries and moves each
 * evicted bitmap into the static soft-reference cache.
 */
package com.pelnetia.catchew.widget;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLruMap extends LinkedHashMap{

    final BitmapCache owner;

    BitmapLruMap(BitmapCache cache, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = cache;
    }

    // Entries evicted from the LRU map move to the soft-reference cache
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // Called after each put; at seven entries the eldest moves to softCache and is removed,
        // leaving six.
        if (this.size() > 6) {
            BitmapCache.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }

}
