package com.valravel.ui.tools;

/**
 * Loads a list page by page. load() fetches the current page and notifyLoaded() moves on to the
 * next one.
 */
public interface IPagingDataLoader {
	int getPage();

	void reset();

	void load();

	void notifyLoaded();
}
