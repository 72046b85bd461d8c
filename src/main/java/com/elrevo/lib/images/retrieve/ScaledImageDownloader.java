/*
 * Decodes a local image file at reduced resolution so that it roughly fits width by height. A
 * first, bounds-only decode reads the dimensions, a sample size is chosen from the larger of the
 * two ratios, and a second decode builds the bitmap. width and height must be set before retrieve
 * is called.
 */
package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrevo.lib.images.RetrieveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaledImageDownloader implements IImageRetriever {
    private int width, height;
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());


    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }


    @Override
    public Bitmap retrieve(String path) throws RetrieveException {
        Bitmap bmp = null;

        try {
            //
            // first decode with inJustDecodeBounds=true to check dimensions
            //

            log.debug("Extracting image dimensions for {}", path);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are
            // filled.
            BitmapFactory.decodeFile(path, bounds);

            // The decoder reports -1 dimensions when the file cannot be read as an image.
            if (bounds.outWidth == -1 || bounds.outHeight == -1) {
                throw new RuntimeException("Failed to get image dimensions");
            }


            //
            // find nearest sample size
            //

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // Rounding the larger ratio up keeps both sides within the target; for a 2500x1000
            // image and a 1000x1000 target, max(2.5, 1.0) is 2.5, so inSampleSize is 3.
            options.inSampleSize = (int)Math.ceil(Math.max((float)bounds.outWidth/(float)width, (float)bounds.outHeight/(float)height));
            if (options.inSampleSize < 1) { options.inSampleSize = 0; }


            //
            // decode
            //

            log.debug("Decoding file {}", path);
            bmp = BitmapFactory.decodeFile(path, options);
            if (bmp == null) { throw new RuntimeException("Failed to decode file"); }

        } catch (Throwable t) {
            log.error("Error decoding image " + path, t);
            // Both bounds and decode failures, and anything else thrown, are logged and rethrown
            // as a RetrieveException.
            throw new RetrieveException(t);
        }

        return bmp;
    }
}
