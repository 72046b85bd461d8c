package com.valravel.dto;

/**
 * Row of the series list: a series or a group header. Subclasses supply the title shown.
 */
public abstract class BaseSeriesListItem {
	private Series series;

	public BaseSeriesListItem(Series series) {
		this.series = series;
	}

	/**
	 * Null for a group header.
	 */
	public Series getSeries() {
		return series;
	}

	public abstract String getTitle();
}
