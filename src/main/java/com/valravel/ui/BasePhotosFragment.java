/*
 * Abstract base for fragments that show photos in a pull-to-refresh grid. Subclasses supply the
 * loader through createLoader and report through areUserPhotos whether the photos are the user's
 * own. onCreate builds a background image loader backed by a disk cache, plus the adapter and the
 * loader, which all share the photos list. It also restores that list, the loaded flag and the
 * cache state after recreation. Until one load succeeds, each onStart fetches data; later starts
 * only reattach the empty view and redraw, and the options menu is delegated to MainMenuHelper.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Photo;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.MainMenuHelper;
import com.valravel.ui.tools.ReloadingPagingLoader;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.images.BackgroundImageLoader;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.ExternalStorageImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.IRemoteResourceLoader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base fragment for photo grid screens
 */
public abstract class BasePhotosFragment extends SherlockFragment {

    /**
     * Bundle keys for the saved photo list, the image cache state and whether a load has already
     * succeeded.
     */
    private static final String PHOTOS = "PHOTOS";
    private static final String IMAGE_CACHE = "IMAGE_CACHE";
    private static final String DATA_LOADED = "DATA_LOADED";

    private MainMenuHelper helper;
    protected Adapter adapter;

    protected ReloadingPagingLoader loader;
    protected PullToRefreshGridView gridView;

    protected List<Photo> photos = new ArrayList<Photo>();

    /**
     * Becomes true on the first successful load; it stops onStart from fetching again and is
     * carried across recreation in the saved state.
     */
    private boolean dataLoaded;
    private BaseImageLoader imageLoader;
    private IImageCache imageCache;
    private IRemoteResourceLoader resourceLoader = new ThreadSafeApacheResourceLoader();

    private View emptyView;

    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IDialogedActivity, or this cast throws; loadDataPage
        // casts it the same way for ServiceHelper.
        helper = new MainMenuHelper((IDialogedActivity) getActivity());
        setHasOptionsMenu(true);
        initImageLoader();
        adapter = new Adapter(getActivity(), photos);
        // Called after photos and the adapter exist, so a subclass can build its loader on both.
        loader = createLoader();
        if (savedInstanceState != null) {
            // keep the list instance shared with the adapter and loader
            List<Photo> savedPhotos = (List<Photo>) savedInstanceState.getSerializable(PHOTOS);
            if (savedPhotos != null) {
                // Saved photos are added into the existing list rather than replacing it, so the
                // adapter and loader keep working on the same instance.
                photos.addAll(savedPhotos);
            }
            dataLoaded = savedInstanceState.getBoolean(DATA_LOADED);
            imageCache.restoreState(IMAGE_CACHE, savedInstanceState);
        }
    }

    private void initImageLoader() {
        // The grid's column count doubles as the number of download workers; for example, a value
        // of 3 gives three workers.
        final int workersCount = this.getResources().getInteger(R.integer.PhotosFragment_numColumns);
        IImageRetriever imageDownloader = new ImageDownloader(resourceLoader);
        imageCache = new ExternalStorageImageCache(getActivity().getCacheDir().getAbsolutePath());
        // The downloader is wrapped with imageCache, the same cache this fragment saves, restores
        // and clears.
        IImageRetriever imageRetriever =
                new CachingRetrieverWrapper(imageDownloader, imageCache);
        imageLoader = new BackgroundImageLoader(imageRetriever,  MotorsportApplication.get().getImageStatefactory(), workersCount);
        imageLoader.setStateListener(
                new ImageScaleStateListener(ImageView.ScaleType.CENTER_INSIDE,
                        ImageView.ScaleType.CENTER,
                        ImageView.ScaleType.CENTER_CROP,
                        ImageView.ScaleType.CENTER_INSIDE));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        helper.createOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        helper.prepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // All activity results are handed to MainMenuHelper.
        MainMenuHelper.handleOnActivityResult(getActivity(), requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The cast works because photos starts as an ArrayList; Photo must also be serializable
        // for the bundle to be written.
        bundle.putSerializable(PHOTOS, (Serializable) photos);
        bundle.putBoolean(DATA_LOADED, dataLoaded);
        imageCache.saveState(IMAGE_CACHE, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is rebuilt on each onCreateView, while photos, adapter and loader come from
        // onCreate, so a recreated view shows the retained data.
        View result = inflater.inflate(R.layout.photos_fragment, container, false);
        bindControls(result);
        initControls();
        createEmptyView();

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If data is already present, the empty view is attached at once, because loadDataPage is
        // the only other place that attaches it.
        if (!dataLoaded) {
            loadDataPage();
        } else {
            gridView.setEmptyView(emptyView);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadDataPage() {
        // The empty view is detached while loading, so the "no photos" view does not flash before
        // results arrive. It is reattached only on success, so after a failure it stays hidden;
        // the refresh indicator completes either way.
        gridView.setEmptyView(null);
        emptyView.setVisibility(View.GONE);
        ServiceHelper.execute((IDialogedActivity) getActivity(), new ServiceHelper.IServiceExecutor() {
            @Override
            public void execute() {
                loader.load();
            }
        }, new ServiceHelper.IExecuteCallback() {
            @Override
            public void onSuccess() {
                dataLoaded = true;
                gridView.setEmptyView(emptyView);
                loader.notifyLoaded();
                gridView.onRefreshComplete();
            }

            @Override
            public void onException(Exception e) {
                gridView.onRefreshComplete();
            }
        });
    }

    private void createEmptyView() {
        // Inflated without a parent; it appears only once set as the grid's empty view and the
        // adapter has no items.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.photos_empty, null);
    }

    private void bindControls(View view) {
        gridView = (PullToRefreshGridView) view.findViewById(R.id.PhotosFragment_gridView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background loader's workers and empties the image cache when the fragment is
        // destroyed.
        imageLoader.stop();
        imageCache.clear();
    }

    protected void initControls() {
        gridView.getRefreshableView().setAdapter(adapter);
        gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // No header offset here: position indexes photos directly, and the details screen
                // receives the whole list plus that index.
                PhotoDetailsActivity.start(getActivity(), photos, position, areUserPhotos());
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadDataPage();
            }
        });
    }

    protected abstract boolean areUserPhotos();

    protected abstract ReloadingPagingLoader createLoader();

    private class Adapter extends ArrayAdapter<Photo> {

        /**
         * Passed with each photo path to ImageSizeHelper.getImageUrl to build the URL loaded into
         * a cell.
         */
        private static final String IMAGE_SIZE_NAME = "s5";
        /**
         * Side length in pixels of every square cell, read once from the Photo_maxHeight
         * dimension.
         */
        private int dimension = (int) MotorsportApplication.get().getResources().getDimension(R.dimen.Photo_maxHeight);

        public Adapter(Context context, List<Photo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Photo photo = getItem(position);

            View row = convertView;

            // Only a null convertView creates a new cell; recycled cells come from createImage, so
            // the ImageView cast below holds.
            if (row == null) {
                row = createImage();
            }

            ImageView imageView = (ImageView) row;

            String imagePath = ImageSizeHelper.getImageUrl(photo.getPhoto(), IMAGE_SIZE_NAME);

            log.debug("* Loading position {} to imageView {} with url {}",
                    new Object[]{position, imageView, imagePath});

            // Uses this fragment's own background loader rather than the application one, so its
            // cache and workers are tied to this fragment.
            imageLoader.load(imagePath, imageView);

            return row;
        }

        /**
         * Creates a square grid cell for a photo.
         *
         * @return imageView for displaying photo
         */
        private View createImage() {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.BLACK);
            return imageView;
        }

    }

}
