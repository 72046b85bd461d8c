/*
 * A photo gallery fragment that pages through photos for the current series and can filter them by
 * a search query. Each page comes from the photo service's browse call with the series parameter,
 * the query and the language. A failed page moves the page counter back. The action bar title
 * shows the search results for a query, or the series title when there is none. The query and
 * title are kept in instance state, and a saved state is captured on detach for back stack
 * restoring.
 */
package com.valravel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Photo;
import com.valravel.dto.PhotoResponse;
import com.valravel.ui.backstack.IStateFragment;
import com.valravel.ui.tools.ReloadingPagingLoader;

import java.util.List;

public class GalleryPhotosFragment extends BasePhotosFragment implements ISearchableFragment, IStateFragment {

	private static final String QUERY = "QUERY";
	private static final String TITLE = "TITLE";

	// Current query
	private String query;

	private String title;

	// For backstack
	private Fragment.SavedState savedState;

	@Override
	public void search(String query) {
		// A new query resets paging, so results start again from the first page.
		this.query = query;
		showTitle(false);
		loader.reset();
		loadDataPage();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Captured on each detach so the back stack can later restore this fragment through
		// getSavedState.
		this.savedState = getFragmentManager().saveFragmentInstanceState(this);
	}

	@Override
	public Fragment.SavedState getSavedState() {
		return savedState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			query = savedInstanceState.getString(QUERY);
			title = savedInstanceState.getString(TITLE);
		}
		// Passing true keeps a title restored from saved state instead of rebuilding it.
		showTitle(true);
	}

	private void showTitle(boolean allowUseExisting) {
		if (title == null || !allowUseExisting) {
			// Example: query "bike" gives the searchResults string followed by " bike"; with a
			// null query the series title is used.
			title = query != null ? getString(R.string.searchResults) + " " + query : MotorsportApplication.get()
				.getSeriesTitle();
		}
		getSherlockActivity().getSupportActionBar().setTitle(title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The title is always saved, but the query only when set, so a restore without one keeps
		// query null.
		if (query != null) {
			outState.putString(QUERY, query);
		}
		outState.putString(TITLE, this.title);
	}

	@Override
	protected ReloadingPagingLoader createLoader() {
		return new Loader(photos, adapter);
	}

	@Override
	protected boolean areUserPhotos() {
		return false;
	}

	private class Loader extends ReloadingPagingLoader<Photo> {

		@SuppressWarnings({
			"rawtypes",
			"unchecked"
		})
		public Loader(List<Photo> models, BaseAdapter adapter) {
			super(models, new ExecutorFactory[0], new ListExecutorFactory[0], adapter, false);
		}

		@Override
		public List<Photo> loadPage(int page) {
			// A null query is passed as it is, which is how the unfiltered gallery is browsed.
			PhotoResponse result = MotorsportApplication.get().getPhotoService()
				.browse(MotorsportApplication.get().getSeriesParam(), query, page, MotorsportApplication.get().getString(R.string.lang));
			// Failed page is not counted, so it is requested again next time
			if (!result.getStatus()) {
				this.page.decrementAndGet();
			}
			return result.getItems();
		}
	}

}
