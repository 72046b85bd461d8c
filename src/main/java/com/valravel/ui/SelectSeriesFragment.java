/*
 * Series list that acts as its own listener: a tap stores the chosen series in the application
 * object and then passes it on to an optional outer listener, which also decides whether an "all
 * series" row is shown.
 */
package com.valravel.ui;

import com.valravel.MotorsportApplication;
import com.valravel.dto.Series;

public class SelectSeriesFragment extends SeriesFragment implements SeriesFragment.Listener {

	public Listener getSelectSeriesListener() {
		return selectSeriesListener;
	}
	public void setSelectSeriesListener(Listener selectSeriesListener) {
		this.selectSeriesListener = selectSeriesListener;
	}
	private Listener selectSeriesListener;

	public SelectSeriesFragment(){
		setListener(this);
	}
	
	@Override
	public boolean isSelected(Series series) {
		// With no global series, only the row whose race type id is ALL_SERIES_ID is highlighted;
		// otherwise the row equal to the stored series is highlighted.
		return (MotorsportApplication.get().getSeries()==null && series.getRace_type_id().equals(ALL_SERIES_ID)) 
			   || (MotorsportApplication.get().getSeries()!=null && MotorsportApplication.get().getSeries().equals(series));
	}

	@Override
	public void onSelect(Series series) {
		MotorsportApplication.get().setSeries(series);
		if (selectSeriesListener != null)
			selectSeriesListener.onSelect(series);
	}

	@Override
	public boolean addAllSeries() {
		// Without an outer listener the "all series" row is added.
		return selectSeriesListener!=null?selectSeriesListener.addAllSeries():true;
	}
	

}
