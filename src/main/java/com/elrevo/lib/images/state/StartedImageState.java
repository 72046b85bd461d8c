/*
 * Image state shown while retrieval runs, displaying a fixed drawable.
 */
package com.elrevo.lib.images.state;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class StartedImageState extends ConstImageState {
	public StartedImageState(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void applyState(ImageView imageView) {
		super.applyState(imageView);
		// The drawable is read back from the view after it is set, and an animated one is started
		// so it plays; any other drawable is left as is.
		if (imageView.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable)imageView.getDrawable()).start();
		}
	}
}
