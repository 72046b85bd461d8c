package com.valravel.ui;

/**
 * Declares a single clear operation that fragments can expose to callers.
 */
public interface IClearableFragment {

	void clear();
}
