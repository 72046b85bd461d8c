package com.valravel.dto;

/**
 * Group header of the series list: the first letter of the series titles that follow it. It has
 * no Series.
 */
public class GroupSeriesItem extends BaseSeriesListItem {
	private String letter;

	public GroupSeriesItem(String letter) {
		super(null);
		this.letter = letter;
	}

	@Override
	public String getTitle() {
		return letter;
	}

	/**
	 * Headers match when their letters do; a header never equals a RegularSeriesItem.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof GroupSeriesItem) &&
				letter.equals(((GroupSeriesItem)obj).getTitle());
	}

	@Override
	public int hashCode() {
		return letter.hashCode();
	}
}
