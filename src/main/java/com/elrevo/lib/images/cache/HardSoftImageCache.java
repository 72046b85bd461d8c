/*
 * Two-level memory cache: an access-ordered LinkedHashMap holds up to hardCacheCapacity bitmaps by
 * strong reference, and whatever it evicts moves into a concurrent map of SoftReferences that the
 * garbage collector may empty. New bitmaps always enter the hard level; get checks hard first,
 * then soft, and drops soft entries whose bitmap was collected. The hard map is guarded by
 * synchronizing on it.
 */
package com.elrevo.lib.images.cache;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HardSoftImageCache implements IImageCache {

    /**
     * Size of hard cache
     */
    private static final int HARD_CACHE_CAPACITY = 10;
    private int hardCacheCapacity = HARD_CACHE_CAPACITY;

    /**
     * Initial capacities are computed during field initialisation, before any constructor body
     * runs, so they use the default of 10 (giving 5) whatever capacity is passed in.
     */
    private final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(hardCacheCapacity / 2);
    private final HashMap<String, Bitmap> hardBitmapCache =
            new LinkedHashMap<String, Bitmap>(hardCacheCapacity / 2, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    // hardCacheCapacity is read at each insert, so the constructor value does
                    // apply here; with capacity 10, the 11th distinct put pushes the least
                    // recently used entry into the soft map.
                    if (size() > hardCacheCapacity) {
                        // Entries push-out of hard reference cache are transferred to soft reference cache
                        softBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                        return true;
                    } else {
                        return false;
                    }
                }
            };


    public HardSoftImageCache(int hardCacheCapacity) {
        this.hardCacheCapacity = hardCacheCapacity;
    }

    public HardSoftImageCache() {
        hardCacheCapacity = HARD_CACHE_CAPACITY;
    }


    @Override
    public void clear() {
        synchronized (hardBitmapCache) {
            hardBitmapCache.clear();
        }
        softBitmapCache.clear();
    }

    @Override
    public Bitmap get(String url) {
        synchronized (hardBitmapCache) {
            Bitmap bitmap = hardBitmapCache.get(url);
            if (bitmap != null) {
                hardBitmapCache.remove(url);
                // A soft-level hit is returned without being moved back into the hard level.
                hardBitmapCache.put(url, bitmap);   // Move element to the most recently used position, so that it is removed last
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = softBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // The referent was collected, so the stale entry is removed to keep the map from
                // holding empty references.
                softBitmapCache.remove(url);
            }
        }
        return null;
    }

    @Override
    public boolean contains(String url) {
        synchronized (hardBitmapCache) {
            if (hardBitmapCache.containsKey(url)) {
                return true;
            }
        }
        synchronized (softBitmapCache) {
            SoftReference<Bitmap> bitmapReference = softBitmapCache.get(url);
            Bitmap bitmap = bitmapReference != null ? bitmapReference.get() : null;
            // A soft entry counts only if its bitmap is still reachable and has not been recycled.
            return bitmap != null && !bitmap.isRecycled();
        }
    }

    @Override
    public void putIfAbsent(String url, Bitmap image) {
        // A null image or an already cached url leaves the cache unchanged.
        if (image != null && !contains(url)) {
            put(url, image);
        }
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (hardBitmapCache) {
                hardBitmapCache.put(url, bitmap);
            }
        }
    }

    @Override
    public void restoreState(String key, Bundle bundle) {}

    @Override
    public void saveState(String key, Bundle bundle) {}
}
