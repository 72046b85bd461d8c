/*
 * Contract for building the states an image passes through: not started, started, failed with its
 * exception, and downloaded with its bitmap.
 */
package com.elrevo.lib.images.state;

import android.graphics.Bitmap;

import com.elrevo.lib.images.RetrieveException;

public interface IImageStatefactory {
	public NotStartedImageState buildNotStarted();
	public StartedImageState buildStarted();
	public ErrorImageState buildError(RetrieveException e);
	public DownloadedImageState buildDownloaded(Bitmap bmp);
}
