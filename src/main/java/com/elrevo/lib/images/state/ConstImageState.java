/*
 * Base for image states that show one fixed drawable, set in the constructor and put on the view
 * at each apply.
 */
package com.elrevo.lib.images.state;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ConstImageState extends ImageState {
	private Drawable drawable;
	
	public Drawable getDrawable() {
		return drawable;
	}
	
	public ConstImageState(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void applyState(ImageView imageView) {
		imageView.setImageDrawable(drawable);
	}

	/**
	 * The drawable is held by a strong reference, so these states are always usable.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	
}
