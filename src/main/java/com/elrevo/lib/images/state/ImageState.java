/*
 * Root of the image states: each puts its content on a view and reports whether it can still be
 * shown.
 */
package com.elrevo.lib.images.state;

import android.widget.ImageView;

public abstract class ImageState {

	public abstract void applyState(ImageView imageView);
	public abstract boolean isValid();
}
