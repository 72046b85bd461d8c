/*
 * Image state for a failed retrieval: it shows a fixed error drawable and keeps the exception that
 * caused the failure so it can be read back.
 */
package com.elrevo.lib.images.state;

import android.graphics.drawable.Drawable;

import com.elrevo.lib.images.RetrieveException;

public class ErrorImageState extends ConstImageState {
	private RetrieveException exception;

	public ErrorImageState(Drawable drawable, RetrieveException e) {
		super(drawable);
		this.exception = e;
	}

	public RetrieveException getException() {
		return exception;
	}

}
