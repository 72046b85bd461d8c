/*
 * Builds a thumbnail from a video file with ThumbnailUtils, turning both thrown errors and a null
 * result into a RetrieveException. The thumbnail kind is 0 until setThumbnailKind is called.
 */
package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.elrevo.lib.images.RetrieveException;

public class DiskVideoThumbnailRetriever implements IImageRetriever {
    private int thumb_kind;

    public DiskVideoThumbnailRetriever() {}


    @Override
    public Bitmap retrieve(String url) throws RetrieveException {
        Bitmap thumb;

        try {
            thumb = ThumbnailUtils.createVideoThumbnail(url, thumb_kind);
        } catch (Throwable t) {
            throw new RetrieveException(t);
        }

        if (thumb == null) {
            throw new RetrieveException(new Exception("Unable to get video thumbnail"));
        }

        return thumb;
    }


    public void setThumbnailKind(int thumb_kind) { this.thumb_kind = thumb_kind; }
}
