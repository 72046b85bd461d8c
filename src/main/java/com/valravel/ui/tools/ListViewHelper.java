package com.valravel.ui.tools;

import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Sizes a list that sits inside a scroll view, where it cannot scroll by itself.
 */
public class ListViewHelper {
	/**
	 * Makes the list as tall as all its rows, each itemHeight pixels high, with the dividers
	 * between them and its padding.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, float itemHeight) {
		int count = listView.getAdapter().getCount();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = Math.round(itemHeight * count) + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
