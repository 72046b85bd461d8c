/*
 * Finds the MediaStore thumbnail for an image file by looking up the file path among external
 * images and asking MediaStore for the thumbnail of the matching row. context must be set before
 * retrieve is called, and thumbnailKind is passed to MediaStore unchanged (0 until set). Every
 * failure, including no matching row, is rethrown as a RetrieveException.
 */
package com.elrevo.lib.images.retrieve;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.elrevo.lib.images.RetrieveException;

public class CachedImageThumbnailRetriever implements IImageRetriever {
    private Context context;
    private int thumbnailKind;


    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }

    public int getThumbnailKind() { return thumbnailKind; }
    public void setThumbnailKind(int thumbnailKind) { this.thumbnailKind = thumbnailKind; }


    public CachedImageThumbnailRetriever() { }

    @Override
    public Bitmap retrieve(String path) throws RetrieveException {
        try {
            // Both the DATA column and the path are lowercased, so the match ignores case; only
            // the first matching row is used.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID },
                    "LOWER(" + MediaStore.Images.ImageColumns.DATA + ")=?",
                    new String[] { path.toLowerCase() },
                    null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    long imageId = cursor.getLong(0);
                    Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, thumbnailKind, null);
                    if (bmp != null) { return bmp; }
                }

                // Reached both when no row matches and when getThumbnail returns null; the finally
                // still closes the cursor before the exception is wrapped.
                throw new Exception("No thumbnail is available for " + path);

            } finally {
                if (cursor != null) { cursor.close(); }
            }

        } catch (Exception e) {
            throw new RetrieveException(e);
        }
    }
}
