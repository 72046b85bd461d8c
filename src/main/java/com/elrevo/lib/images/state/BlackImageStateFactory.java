/*
 * Builds image states that show a plain black fill while an image is pending, loading or failed,
 * and wrap a downloaded bitmap as is; it needs no context or resources.
 */
package com.elrevo.lib.images.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elrevo.lib.images.RetrieveException;

public class BlackImageStateFactory implements IImageStatefactory {
	/**
	 * Every placeholder state this factory builds shares this one black drawable.
	 */
	private Drawable blackDrawable = new ColorDrawable(Color.BLACK);

	@Override
	public NotStartedImageState buildNotStarted() {
		return new NotStartedImageState(blackDrawable);
	}

	@Override
	public StartedImageState buildStarted() {
		return new StartedImageState(blackDrawable);
	}

	@Override
	public ErrorImageState buildError(RetrieveException e) {
		return new ErrorImageState(blackDrawable, e);
	}

	@Override
	public DownloadedImageState buildDownloaded(Bitmap bmp) {
		return new DownloadedImageState(bmp);
	}

}
