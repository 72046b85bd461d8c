/*
 * Decorates another cache so that it is cleared after a period with no get calls. Each get reposts
 * a delayed clear on a Handler, so the wrapped cache empties purgeDelay milliseconds after the
 * last lookup. Other calls pass straight through without touching the timer.
 */
package com.elrevo.lib.images.cache;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

public class PurgeImageCacheWrapper implements IImageCache {

    private static final int DELAY_BEFORE_PURGE = 10 * 1000; //10 seconds in milliseconds
    private int purgeDelay = DELAY_BEFORE_PURGE;
    private IImageCache imageCache;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the wrapper must
     * be built on a thread that has one, and the purge runs on that thread.
     */
    private final Handler purgeHandler = new Handler();

    private final Runnable purger = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };


    public PurgeImageCacheWrapper(IImageCache imageCache) {
        this.imageCache = imageCache;
    }


    public int getPurgeDelay() { return purgeDelay; }
    /**
     * A new delay takes effect at the next get, when the timer is reposted.
     */
    public void setPurgeDelay(int purgeDelay) { this.purgeDelay = purgeDelay; }


    @Override
    public void put(String url, Bitmap image) {
        imageCache.put(url, image);
    }

    @Override
    public Bitmap get(String url) {
        resetPurgeTimer();
        return imageCache.get(url);
    }

    @Override
    public void clear() {
        imageCache.clear();
    }

    @Override
    public void putIfAbsent(String url, Bitmap image) {
        imageCache.putIfAbsent(url, image);
    }

    @Override
    public boolean contains(String url) {
        return imageCache.contains(url);
    }



    /**
     * Removing the pending purger before reposting means at most one purge is queued; for example,
     * with the 10 second default, gets at 0 s and 8 s move the purge to 18 s.
     */
    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, purgeDelay);
    }


    @Override
    public void restoreState(String key, Bundle bundle) {}

    @Override
    public void saveState(String key, Bundle bundle) {}

}
