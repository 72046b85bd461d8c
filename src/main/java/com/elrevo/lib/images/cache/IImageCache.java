/*
 * Contract shared by the image caches: url-keyed store, lookup and removal of bitmaps, plus hooks
 * to save and restore state through a Bundle.
 */
package com.elrevo.lib.images.cache;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface IImageCache {

    public void clear();

    public Bitmap get(String url);

    public boolean contains(String url);

    public void putIfAbsent(String url, Bitmap image);

    public void put(String url, Bitmap image);

    public void restoreState(String key, Bundle bundle);

    public void saveState(String key, Bundle bundle);
}
