/*
 * Keeps the first list returned by the wrapped service and returns that same list on every later
 * browse until clear is called.
 */
package com.valravel.service;

import com.valravel.dto.BaseSeriesListItem;

import java.util.List;

public class SeriesListItemServiceCachingWrapper implements ISeriesListItemService {

	private List<BaseSeriesListItem> cache;

	private ISeriesListItemService service;

	public SeriesListItemServiceCachingWrapper(ISeriesListItemService service) {
		this.service = service;
	}

	/**
	 * Empties the list in place before dropping it, so lists already handed out by browse become
	 * empty too.
	 */
	public void clear() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}

	@Override
	public List<BaseSeriesListItem> browse(String lang) {
		if (cache == null) {
			cache = service.browse(lang);
		}
		return cache;
	}

}
