/*
 * Contract returning the items of the series list for a given language.
 */
package com.valravel.service;

import com.valravel.dto.BaseSeriesListItem;

import java.util.List;

public interface ISeriesListItemService {

	public List<BaseSeriesListItem> browse(String lang);

}
