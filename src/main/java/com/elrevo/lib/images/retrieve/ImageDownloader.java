/*
 * Downloads an image through the resource loader and decodes the stream into a bitmap, wrapping
 * any failure in a RetrieveException. The input stream is closed in every case, and errors from
 * closing are ignored.
 */
package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrevo.lib.images.RetrieveException;
import com.elrevo.lib.resources.IRemoteResourceLoader;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDownloader implements IImageRetriever {
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());
    private IRemoteResourceLoader resourceLoader;


    public ImageDownloader(IRemoteResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }


    @Override
    public Bitmap retrieve(String url) throws RetrieveException {
        Bitmap bmp = null;
        InputStream in = null;
        try {
            log.debug("Started image downloading {}", url);
            in = resourceLoader.load(url);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inPurgeable lets the platform free the decoded pixel memory and decode again on
            // demand.
            options.inPurgeable = true;

            log.debug("Decoding downloaded image with FlushedInputStream {}", url);
            bmp = BitmapFactory.decodeStream(new FlushedInputStream(in), null, options);
            if (bmp == null) {
                // A null decode result is thrown here so that the catch below wraps it like any
                // other failure.
                throw new RuntimeException("Failed to decode image (buffering)");
            }

        } catch (Throwable t) {
            log.error("Error downloading/decoding image " + url, t);
            throw new RetrieveException(t);

        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }

        return bmp;
    }
}
