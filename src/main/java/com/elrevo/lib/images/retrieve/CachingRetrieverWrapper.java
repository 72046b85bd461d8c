/*
 * Puts a cache in front of another retriever: a cache hit is returned directly, and a miss is
 * loaded from the wrapped retriever and stored before being returned.
 */
package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;

import com.elrevo.lib.images.RetrieveException;
import com.elrevo.lib.images.cache.IImageCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingRetrieverWrapper implements IImageRetriever {

    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());
    private IImageRetriever retriever;
    private IImageCache cache;


    public CachingRetrieverWrapper(IImageRetriever retriever, IImageCache cache) {
        this.retriever = retriever;
        this.cache = cache;
    }


    @Override
    public Bitmap retrieve(String url) throws RetrieveException {
        Bitmap bmp;

        log.debug("Wrapper request for {}", url);

        try {
            bmp = cache.get(url);
            if (bmp != null) {
                log.debug("Getting {} from cache", url);
                return bmp;
            }

        } catch (Throwable t) {
            log.error("Getting from cache exception", t);
            throw new RetrieveException(t);
        }

        log.debug("Passing loading {} to wrapped retriever", url);
        // A RetrieveException here propagates before the put, so failed loads are never cached.
        bmp = retriever.retrieve(url);
        log.debug("Put image for {} in cache", url);
        cache.put(url, bmp);

        return bmp;
    }
}
