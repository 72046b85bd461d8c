package com.valravel.ui;

/**
 * Lets a fragment take a search query typed in by the user.
 */
public interface ISearchableFragment {

	void search(String query);
}
