/*
 * Builds the four image states for an Android app: the not-started, started and error placeholders
 * are drawables looked up by resource id through the stored context at each build call, while a
 * downloaded bitmap is wrapped directly. The three ids must name drawables that resolve in that
 * context.
 */
package com.elrevo.lib.images.state;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrevo.lib.images.RetrieveException;

public class AppImageStateFactory implements IImageStatefactory {
	private Context context;
	private int notStartedResId;
	private int startedResId;
	private int errorResId;

	public AppImageStateFactory(Context context, int notStartedResId, int startedResId, int errorResId) {
		this.context = context;
		this.notStartedResId = notStartedResId;
		this.startedResId = startedResId;
		this.errorResId = errorResId;
	}

	@Override
	public DownloadedImageState buildDownloaded(Bitmap bmp) {
		// The downloaded state uses no resource id, only the given bitmap.
		return new DownloadedImageState(bmp);
	}

	@Override
	public NotStartedImageState buildNotStarted() {
		return new NotStartedImageState(context.getResources().getDrawable(notStartedResId));
	}

	@Override
	public StartedImageState buildStarted() {
		return new StartedImageState(context.getResources().getDrawable(startedResId));
	}
	
	@Override
	public ErrorImageState buildError(RetrieveException e) {
		return new ErrorImageState(context.getResources().getDrawable(errorResId), e);
	}
}
