/*
 * Wraps a Series so that its title, equality and hash all come from it. Items for two Series with
 * the same race_type_id are therefore equal.
 */
package com.valravel.dto;

public class RegularSeriesItem extends BaseSeriesListItem {

	public RegularSeriesItem(Series series){
		super(series);
	}
	
	@Override
	public String getTitle() {
		return getSeries().getTitle();
	}

	@Override 
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof RegularSeriesItem) &&
				getSeries().equals(((RegularSeriesItem)obj).getSeries()); 
	}
	
	@Override 
	public int hashCode() {
		return getSeries().hashCode();
	}
}
