/*
 * Shows wall records in a pull-to-refresh list, with images loaded through a cache placed in the
 * app's cache directory. onCreate wires one records list into both the adapter and a paging
 * loader, then builds the image loader that the Wallhelper needs. Each onStart and each pull runs
 * the loader's load step through ServiceHelper and, on success, lets it publish the page to the
 * adapter. For every record, Wallhelper picks a descriptor that both renders the row and handles
 * its click; records without one show only their date.
 */
package com.valravel.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.WallRecord;
import com.valravel.dto.WallRecordsResponse;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.IEventDescriptor;
import com.valravel.ui.tools.IPagingDataLoader;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.ReloadingPagingLoader;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.tools.StringFormatHelper;
import com.valravel.ui.tools.WallRecordHolder;
import com.valravel.ui.tools.Wallhelper;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.ExternalStorageImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.IRemoteResourceLoader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class WallFragment extends Fragment {

    private PullToRefreshListView listView;
    /**
     * One list shared by the adapter and DataLoader: the loader fills it and the adapter reads it.
     */
    private List<WallRecord> records = new ArrayList<WallRecord>();
    private Adapter adapter;
    private IPagingDataLoader dataLoader;
    private BaseImageLoader imageLoader;
    /**
     * Per-instance cache, built in initImageLoader and emptied in onDestroy.
     */
    private IImageCache imageCache;
    private Wallhelper wallHelper;
    
    private void initImageLoader() {
        // Image downloads use a resource loader built from AuthStrategyFactory's strategy.
        IRemoteResourceLoader resourceLoader = new ThreadSafeApacheResourceLoader(AuthStrategyFactory.get().build());
        // The cache path comes from the activity's cache directory, so this runs from onCreate
        // rather than at field initialisation.
        this.imageCache = new ExternalStorageImageCache(getActivity().getCacheDir().getAbsolutePath());
        this.imageLoader = new ConcurrentImageLoader(new CachingRetrieverWrapper(
                new ImageDownloader(resourceLoader), 
                this.imageCache
        ), MotorsportApplication.get().getImageStatefactory());
        this.imageLoader.setStateListener(new ImageScaleStateListener(
                ImageView.ScaleType.CENTER_INSIDE, 
                ImageView.ScaleType.CENTER_INSIDE, 
                ImageView.ScaleType.CENTER_CROP, 
                ImageView.ScaleType.CENTER_INSIDE));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the adapter must exist before DataLoader, which takes it along with
        // records, and the image loader must exist before Wallhelper receives it.
        this.adapter = new Adapter(getActivity(), this.records);
        this.dataLoader = new DataLoader(this.records, this.adapter);
        initImageLoader();
        this.wallHelper = new Wallhelper((IDialogedActivity)getActivity(), this.imageLoader);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending image loads and empties this instance's cache.
        this.imageLoader.stop();
        this.imageCache.clear();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wall_fragment, container, false);
        bindControls(view);
        initControls();
        return view;
    }
    
    private void bindControls(View view) {
        this.listView = (PullToRefreshListView)view.findViewById(R.id.WallFragment_list);
    }
    
    private void initControls() {
        this.listView.getRefreshableView().setAdapter(this.adapter);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadDataPage();
            }
        });
        this.listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position is shifted down by one before the adapter lookup, so position 1
                // maps to records index 0. A record with no descriptor ignores the click.
                WallRecord record = adapter.getItem(position - 1);
                IEventDescriptor descriptor = wallHelper.getActionDescriptor(record);
                if(descriptor!=null) {
                    descriptor.handleOnItemClick(record);
                }
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the fragment triggers another page load.
        loadDataPage();
    }
    
    private void loadDataPage() {
        ServiceHelper.execute((IDialogedActivity)getActivity(), new ServiceHelper.IServiceExecutor() {
            @Override
            public void execute() {
                // The fetch happens here; publishing is left to notifyLoaded in onSuccess.
                dataLoader.load();
            }
        }, new ServiceHelper.IExecuteCallback() {
            @Override
            public void onSuccess() {
                // Reached only on success; on failure the refresh indicator is still closed but
                // nothing is published.
                dataLoader.notifyLoaded();
                listView.onRefreshComplete();
            }
            @Override
            public void onException(Exception e) {
                listView.onRefreshComplete();
            }
        });
    }
    
    private class Adapter extends ArrayAdapter<WallRecord> {

        private LayoutInflater inflater;
        private StringFormatHelper helper = new StringFormatHelper();
        
        public Adapter(Context context, List<WallRecord> objects) {
            super(context, 0, objects);
            this.inflater=LayoutInflater.from(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WallRecord record = getItem(position);
            // Records with no descriptor get only their date set; a reused row's message and image
            // are emptied.
            IEventDescriptor descriptor = wallHelper.getActionDescriptor(record);
            
            // Rows are inflated once and recycled, with a WallRecordHolder kept in the tag.
            if(convertView==null){
                convertView = this.inflater.inflate(R.layout.wall_record, null);
                convertView.setTag(new WallRecordHolder(convertView));
            }
            WallRecordHolder holder = (WallRecordHolder)convertView.getTag();
            if(descriptor!=null) {
                // The descriptor supplies the message text and then fills the rest of the holder
                // for this record.
                holder.getMessage().setText(descriptor.describe(record));
                descriptor.initView(holder, record);
            } else {
                holder.getMessage().setText(null);
                holder.getImage().setImageDrawable(null);
            }
            
            // The date is set for every row, with or without a descriptor, from the record's event
            // time through StringFormatHelper.
            holder.getDate().setText(this.helper.formatLocalDateTime(record.getDt_event()));
            
            return convertView;
        }

    }
    
    /**
     * Supplies pages to ReloadingPagingLoader through loadPage; the shared records list and the
     * adapter are handed to the base class.
     */
    private static class DataLoader extends ReloadingPagingLoader<WallRecord> {
        public DataLoader(List<WallRecord> models, BaseAdapter adapter) {
            super(models, new ExecutorFactory[]{}, new ListExecutorFactory[]{}, adapter);
        }

        @Override
        public List<WallRecord> loadPage(int page) {
            // Image URLs in the response are rewritten in place before the items are returned, so
            // rows load the sized images.
            WallRecordsResponse response = MotorsportApplication.get().getProfileService().wall(page);
            injectImageSizeToken(response.getItems());
            return response.getItems();
        }
        
        private void injectImageSizeToken(List<WallRecord> items) {
            // Each nested object is checked for null first; for each one present, its image URL
            // field is replaced by the form ImageSizeHelper returns with the size token.
            for(WallRecord item : items) {
                if(item.getVideo()!=null) {
                    item.getVideo().setMain_thumb(ImageSizeHelper.injectImageSizeToken(item.getVideo().getMain_thumb()));
                }
                if(item.getUser()!=null) {
                    item.getUser().setUser_pic(ImageSizeHelper.injectImageSizeToken(item.getUser().getUser_pic()));
                }
                if(item.getOwner()!=null) {
                    item.getOwner().setUser_pic(ImageSizeHelper.injectImageSizeToken(item.getOwner().getUser_pic()));
                }
                if(item.getArticle()!=null) {
                    item.getArticle().setMain_photo(ImageSizeHelper.injectImageSizeToken(item.getArticle().getMain_photo()));
                }
                if(item.getPhoto()!=null) {
                    item.getPhoto().setPhoto(ImageSizeHelper.injectImageSizeToken(item.getPhoto().getPhoto()));
                }
            }
        }
    }
}
