/*
 * Holds a downloaded bitmap as a drawable behind a soft reference, so the garbage collector may
 * reclaim it when memory runs low, and isValid tells whether it can still be shown.
 */
package com.elrevo.lib.images.state;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class DownloadedImageState extends ImageState {

	private SoftReference<Drawable> drawableReference;

	public DownloadedImageState(Bitmap bmp) {
		drawableReference = new SoftReference<Drawable>(new BitmapDrawable(bmp));
	}

	@Override
	public void applyState(ImageView imageView) {
		// If the reference has been cleared, the view is given null.
		imageView.setImageDrawable(drawableReference.get());
	}

	@Override
	public boolean isValid() {
		Drawable drawable = drawableReference.get();
		// Invalid once the drawable is reclaimed or its bitmap recycled; the cast holds because
		// the constructor only ever stores a BitmapDrawable.
		return drawable != null && !((BitmapDrawable)drawable).getBitmap().isRecycled();
	}
	
	@Override
	public String toString() {
		return super.toString() + String.valueOf(drawableReference.get());
	}

}
