/*
 * Screen for picking a series and handing it back to the caller. The current choice arrives in
 * EXTRA_SERIES and drives the highlight. A tap returns RESULT_OK with the chosen series in the
 * same extra and closes the screen.
 */
package com.valravel.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valravel.R;
import com.valravel.dto.Series;

public class SeriesActivity extends MotorsportActivity implements SeriesFragment.Listener {

	public static final String EXTRA_SERIES = "EXTRA_SERIES";
	private Series series;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series);
		SeriesFragment fragment = (SeriesFragment)getSupportFragmentManager().findFragmentById(R.id.Series_fragment);
		fragment.setListener(this);
		series = (Series)getIntent().getSerializableExtra(EXTRA_SERIES);   
		
		// Default result, so leaving without tapping a row reports cancellation.
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public boolean isSelected(Series series) {
		return (this.series == null && series == null) || (this.series != null && this.series.equals(series));		
	}

	@Override
	public void onSelect(Series series) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_SERIES, series);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean addAllSeries() {
		// This screen never asks for the "all series" row.
		return false;
	}
}
