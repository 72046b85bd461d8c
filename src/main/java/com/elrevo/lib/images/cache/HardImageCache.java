/*
 * Keeps strong references to bitmaps in a concurrent map keyed by url, with no eviction until
 * clear. Null bitmaps are skipped because ConcurrentHashMap rejects null values, and the state
 * hooks do nothing.
 */
package com.elrevo.lib.images.cache;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

public class HardImageCache implements IImageCache {

    private ConcurrentHashMap<String, Bitmap> images = new ConcurrentHashMap<String, Bitmap>();


    public HardImageCache() { }

    @Override
    public boolean contains(String url) { return images.containsKey(url); }

    @Override
    public void put(String url, Bitmap image) {
        if (image != null) { images.put(url, image); }
    }

    @Override
    public void putIfAbsent(String url, Bitmap image) {
        if (image != null) { images.putIfAbsent(url, image); }
    }

    @Override
    public Bitmap get(String url) { return images.get(url); }

    @Override
    public void clear() { images.clear(); }

    @Override
    public void restoreState(String key, Bundle bundle) {}

    @Override
    public void saveState(String key, Bundle bundle) {}

}
