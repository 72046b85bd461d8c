/*
 * Shows a paged, searchable list of videos in a pull-to-refresh list and opens the details screen
 * for a tapped row. Lifecycle callbacks drive loading: onStart loads the first page only while
 * dataLoaded is false, each pull appends the next page, and search swaps the query, resets paging
 * and reloads. The list, page counter, query, title and image cache state are written to the
 * saved-state bundle and read back in onCreate. Thumbnails come through one cache and retriever
 * shared by every instance, with a per-instance loader on top.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Video;
import com.valravel.dto.VideosResponse;
import com.valravel.ui.backstack.IStateFragment;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.MainMenuHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.HardSoftImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends SherlockFragment implements ISearchableFragment, IClearableFragment, IStateFragment {

    private static final String VIDEO_IMAGE_SIZE_NAME = "s3";
    
    private PullToRefreshListView ptrListView;
    
    /**
     * Static, so this cache and the downloader and retriever below are shared by all instances;
     * clear() or onDestroy in any instance empties the cache for all of them.
     */
    private static IImageCache imageCache = new HardSoftImageCache();
    private static ImageDownloader imageDownloader = new ImageDownloader(new ThreadSafeApacheResourceLoader(AuthStrategyFactory.get().build()));
    private static IImageRetriever imageRetriever = new CachingRetrieverWrapper(imageDownloader, imageCache);
    /**
     * Per instance, so onDestroy can stop this fragment's pending loads without touching the
     * shared retriever.
     */
    private BaseImageLoader imageLoader = new ConcurrentImageLoader(imageRetriever, MotorsportApplication.get().getImageStatefactory());

    
    private VideoAdapter adapter;
    /**
     * Backing list of the adapter: reset and onSuccess change it in place so the adapter keeps
     * seeing the same list. After a restore, onCreate replaces it with the bundle's list before
     * onCreateView builds the adapter.
     */
    private List<Video> videos = new ArrayList<Video>();
    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Set once a request returns; saved and restored so that onStart does not refetch a list that
     * came back from the bundle.
     */
    private boolean dataLoaded = false;
    /**
     * Search text, or null when browsing the series; it also picks the title.
     */
    private String query;
    private MainMenuHelper helper;
    
    /**
     * Captured in onDetach and handed out through getSavedState.
     */
    private Fragment.SavedState savedState;
    private String title;
    private View emptyView;
    private LayoutInflater inflater;

    @Override
    public void clear() {
        imageCache.clear();
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity implements IDialogedActivity; loadDataPage makes the same
        // cast.
        helper = new MainMenuHelper((IDialogedActivity)getActivity());
        setHasOptionsMenu(true);
        
        // Restore mirrors onSaveInstanceState key by key; QUERY is absent when no search was
        // active, so query comes back null.
        if(savedInstanceState!=null) {
            videos = (List<Video>)savedInstanceState.getSerializable(VIDEOS);
            query = savedInstanceState.getString(QUERY);
            page = savedInstanceState.getInt(PAGE);
            dataLoaded = savedInstanceState.getBoolean(DATA_LOADED);
            title = savedInstanceState.getString(TITLE);
            imageCache.restoreState(IMAGE_CACHE, savedInstanceState);
            
        }
        
        // Installed in onCreate, before onCreateView builds the adapter, so every row's image load
        // goes through this listener.
        this.imageLoader.setStateListener(new ImageScaleStateListener(
                ImageView.ScaleType.CENTER_INSIDE, 
                ImageView.ScaleType.CENTER_INSIDE, 
                ImageView.ScaleType.CENTER_CROP, 
                ImageView.ScaleType.CENTER_INSIDE));

    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        helper.createOptionsMenu(menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        helper.prepareOptionsMenu(menu);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, goes to the menu helper's static handler.
        MainMenuHelper.handleOnActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment, container, false);
        this.inflater = inflater;
        // Views must be bound first, since initControls attaches the adapter and listeners to
        // ptrListView.
        bindControls(view);
        initControls();
        return view;
    }
    
    private void initControls() {
        this.ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A pull appends the next page; it does not restart from page 1.
                loadDataPage();
            }
        });
        
        // The adapter wraps the videos field itself, so in-place changes to that list show up
        // after notifyDataSetChanged.
        this.adapter = new VideoAdapter(getActivity(), videos);
        this.ptrListView.getRefreshableView().setAdapter(this.adapter);
        this.ptrListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position is one above the index in videos, so position 1 opens
                // videos[0]; the whole list goes along with that index.
                VideoDetailsActivity.start(getActivity(), videos, position - 1);
            }
        });
    }
    
    private void showTitle(boolean allowUseExisting) {
        // The stored title is reused only when allowed and present: onStart passes true to keep a
        // restored title, search passes false to rebuild it. With query "abc" the title is the
        // searchResults string, a space, then abc.
        if(title==null || !allowUseExisting) {
            title = query!=null ? (getString(R.string.searchResults)+" "+query) : MotorsportApplication.get().getSeriesTitle();
        }
        getSherlockActivity().getSupportActionBar().setTitle(title);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        showTitle(true);
        
        // Skipped when a restore brought dataLoaded back as true, so a recreated fragment shows
        // the saved list and page counter instead of refetching.
        if(!dataLoaded) {
            // reset notifies the adapter, which onCreateView has built by the time onStart runs.
            reset();
            loadDataPage();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops this instance's loader and empties the static cache shared with other instances.
        this.imageLoader.stop();
        this.imageCache.clear();
    }

    private void bindControls(View view) {
        this.ptrListView = (PullToRefreshListView)view.findViewById(R.id.VideosFragment_listView);
        this.emptyView = view.findViewById(R.id.empty_view);
    }
    
    private void reset() {
        // Back to page 1 with an empty list; the adapter is told at once so no row points past the
        // end of the list.
        this.page = 1;
        this.videos.clear();
        this.adapter.notifyDataSetChanged();
    }
    
    private void loadDataPage() {
        // Hidden while loading; onSuccess shows it again only if the list is still empty.
        emptyView.setVisibility(View.GONE);
        // Filled by the request step and merged into videos only in onSuccess.
        final List<Video> loaded = new ArrayList<Video>();
        ServiceHelper.execute((IDialogedActivity)getActivity(), new ServiceHelper.IServiceExecutor() {
            @Override
            public void execute() {
                // The current page is requested, and the counter moves on once the response has
                // been read: page 1 is requested, and page becomes 2. A failed request or a null
                // response leaves it, so the next load asks for the same page.
                VideosResponse response = MotorsportApplication.get().getVideoService().browse(
                        MotorsportApplication.get().getSeriesParam(),
                        MotorsportApplication.get().getString(R.string.lang), 
                        page,
                        query);
                
                // A response whose status is false adds nothing, yet page still advances and
                // dataLoaded is still set below.
                if(response.getStatus() && response.getItems()!=null) {
                    loaded.addAll(response.getItems());
                }
                page++;
                dataLoaded = true;
            }
        }, new ServiceHelper.IExecuteCallback() {
            @Override
            public void onSuccess() {
                // The page joins the list on the UI thread: a list view fails if its adapter changes elsewhere.
                videos.addAll(loaded);
                // With no videos the list is hidden and the empty view shown; with at least one
                // video, the reverse.
                ptrListView.setVisibility(videos.size()==0?View.GONE:View.VISIBLE);
                emptyView.setVisibility(videos.size()>0?View.GONE:View.VISIBLE);
                ptrListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                ptrListView.invalidate();
            }
            @Override
            public void onException(Exception e) {
                // Only the refresh ends; the list and the empty view stay as the load left them.
                ptrListView.onRefreshComplete();
            }
        });
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list goes into the bundle as one Serializable and onCreate reads it back under the
        // same key.
        outState.putSerializable(VIDEOS, (Serializable)videos);
        outState.putInt(PAGE, page);
        outState.putBoolean(DATA_LOADED, dataLoaded);
        outState.putString(TITLE, title);
        // The shared cache writes its own state under IMAGE_CACHE, read back by restoreState in
        // onCreate.
        imageCache.saveState(IMAGE_CACHE, outState);
        if(query!=null) {
            outState.putString(QUERY, query);
        }
    }

    @Override
    public void search(String query) {
        // A new search rebuilds the title, drops the current rows and starts again from page 1.
        this.query = query;
        showTitle(false);
        reset();
        loadDataPage();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Snapshot taken on detach so the back stack can rebuild this fragment from getSavedState.
        this.savedState = getFragmentManager().saveFragmentInstanceState(VideosFragment.this);
    }

    @Override
    public Fragment.SavedState getSavedState() {
        return this.savedState;
    }
    
    private class VideoAdapter extends ArrayAdapter<Video> {
        private LayoutInflater inflater;

        public VideoAdapter(Context context, List<Video> objects) {
            // Resource id 0 is never inflated, because getView builds every row itself.
            super(context, 0, objects);
            inflater=LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the holder in the tag saves repeated view
            // lookups.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.video, null);
                convertView.setTag(new VideoHolder(convertView));
            }
            final Video video = getItem(position);
            final VideoHolder holder = (VideoHolder)convertView.getTag();
            if(video.getMain_thumb()!=null) {
                // The thumbnail URL is built with the size name "s3". Rows without a main thumb
                // start no image load and show no image.
                imageLoader.load(ImageSizeHelper.getImageUrl(video.getMain_thumb(), VIDEO_IMAGE_SIZE_NAME), holder.getImage());
            } else {
                holder.getImage().setImageDrawable(null);
            }
            holder.getTitle().setText(video.getTitle());
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // raw text.
            holder.getDesc().setText(Html.fromHtml(video.getDescription()));
            holder.getDuration().setText(video.getFrm_duration());
            return convertView;
        }
    }
    
    /**
     * Holds the four child views of one row, looked up once when the row is inflated.
     */
    private static class VideoHolder {
        private ImageView image;
        private TextView title;
        private TextView desc;
        private TextView duration;
        
        public VideoHolder(View view) {
            this.image = (ImageView)view.findViewById(R.id.Video_image);
            this.title = (TextView)view.findViewById(R.id.Video_title);
            this.desc = (TextView)view.findViewById(R.id.Video_desc);
            this.duration = (TextView)view.findViewById(R.id.Video_duration);
        }

        public TextView getDuration() {
            return duration;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getDesc() {
            return desc;
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and the restore in onCreate.
     */
    private static final String VIDEOS = "VIDEOS";
    private static final String PAGE = "PAGE";
    private static final String DATA_LOADED = "DATA_LOADED";
    private static final String QUERY = "QUERY";
    private static final String TITLE = "TITLE";
    private static final String IMAGE_CACHE = "IMAGE_CACHE";
}
