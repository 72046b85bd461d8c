/*
 * Image state shown before retrieval begins, displaying a fixed placeholder drawable.
 */
package com.elrevo.lib.images.state;

import android.graphics.drawable.Drawable;

public class NotStartedImageState extends ConstImageState {
	public NotStartedImageState(Drawable drawable) {
		super(drawable);
	}
}
