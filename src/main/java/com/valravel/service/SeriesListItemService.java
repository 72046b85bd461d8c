/*
 * Turns the series list from ISeriesService into a flat list in which a group header holding an
 * upper-cased first letter comes before each run of series that share that letter.
 */
package com.valravel.service;

import com.valravel.dto.BaseSeriesListItem;
import com.valravel.dto.GroupSeriesItem;
import com.valravel.dto.RegularSeriesItem;
import com.valravel.dto.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeriesListItemService implements ISeriesListItemService {

	private ISeriesService seriesService;

	public SeriesListItemService(ISeriesService seriesService) {
		this.seriesService = seriesService;
	}

	/**
	 * Throws on a null or empty title, since substring(0, 1) needs at least one character.
	 */
	private String extractGroup(Series series) {
		return series.getTitle().substring(0, 1).toUpperCase();
	}

	@Override
	public List<BaseSeriesListItem> browse(String lang) {
		List<Series> series = seriesService.browse(lang).getItems();
		// Sorts the returned list in place. A header is added whenever the letter changes from the
		// previous series, so a letter split apart by the sort order gets two headers.
		Collections.sort(series);
		String group = null;
		List<BaseSeriesListItem> listItems = new ArrayList<BaseSeriesListItem>();
		for (Series eachSeries : series) {
			String currentSeriesGroup = extractGroup(eachSeries);
			if (group == null || !currentSeriesGroup.equals(group)) {
				group = currentSeriesGroup;
				listItems.add(new GroupSeriesItem(group));
			}
			listItems.add(new RegularSeriesItem(eachSeries));
		}
		return listItems;
	}

}
