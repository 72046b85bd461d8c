package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;

import com.elrevo.lib.images.RetrieveException;

/**
 * Interface of class which retrieves an image bitmap by url.
 */
public interface IImageRetriever {

    /**
     * Get bitmap of image pointed by the url.
     * @param url URL or path of image
     * @return Retrieved bitmap
     * @throws com.elrevo.lib.images.RetrieveException
     */
    Bitmap retrieve(String url) throws RetrieveException;
}
