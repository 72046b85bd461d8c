/*
 * Lists the current user's photo albums in a pull-to-refresh list. A ReloadingPagingLoader fetches
 * them page by page into the shared albums list, which the adapter displays. Every onStart, and
 * after an album is created or deleted, the loader is reset and a page is loaded again through
 * ServiceHelper. A tap either hands the album back to the caller as the activity result or opens
 * that album's photos, depending on the RETURN_ALBUM extra. Long-pressing a row offers deletion.
 */
package com.valravel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.dto.AlbumsResponse;
import com.valravel.ui.tools.IPagingDataLoader;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.ReloadingPagingLoader;
import com.valravel.ui.tools.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumsActivity extends MotorsportActivity {

    /**
     * Key under which returnAlbum puts the chosen Album in the result intent for the caller.
     */
    public static final String EXTRA_ALBUM = "EXTRA_ALBUM";
    /**
     * Boolean extra read in onCreate with a default of true, so a launch that omits it returns the
     * tapped album instead of opening its photos.
     */
    public static final String RETURN_ALBUM = "EXTRA_RETURN_ALBUM";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private static final String IMAGE_SIZE_NAME = "s4";

    private PullToRefreshListView listView;
    private Adapter adapter;
    private IPagingDataLoader loader;
    /**
     * One instance shared by the adapter and the loader: the loader fills it and the adapter reads
     * it, so it must never be replaced by a new list.
     */
    private List<Album> albums = new ArrayList<Album>();
    /**
     * Set once from RETURN_ALBUM in onCreate and read only in the item click handler.
     */
    private Boolean returnAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums);

        bindControls();
        initControls();

        returnAlbum = getIntent().getBooleanExtra(RETURN_ALBUM, true);

        if (getIntent().hasExtra(EXTRA_TITLE)) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            getSupportActionBar().setTitle(title);
        }
        // Cancelled is the default, so a caller using startActivityForResult sees no choice if the
        // user backs out; returnAlbum replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void bindControls() {
        listView = (PullToRefreshListView) findViewById(R.id.Albums_listView);
    }

    /**
     * Launch without waiting for a result; passing false makes taps open the album's photos rather
     * than return it.
     */
    public static void start(Context context, boolean returnSelectedAlbum) {
        Intent intent = new Intent(context, AlbumsActivity.class);
        intent.putExtra(RETURN_ALBUM, returnSelectedAlbum);
        context.startActivity(intent);
    }

    /**
     * Launch for a result under the given action bar title; the chosen album comes back under
     * EXTRA_ALBUM with RESULT_OK.
     */
    public static void start(Activity context, String title, int requestCode) {
        Intent intent = new Intent(context, AlbumsActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(RETURN_ALBUM, true);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A single always-shown action opens CreateAlbumDialog; returning true marks the click as
        // handled.
        com.actionbarsherlock.view.MenuItem addAlbumMenuItem = menu.add(R.string.addAlbum);
        addAlbumMenuItem.setIcon(R.drawable.add_album);
        addAlbumMenuItem.setTitle(R.string.addAlbum);
        addAlbumMenuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAlbumMenuItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem menuItem) {
                addAlbum();
                return true;
            }
        });
        return true;
    }

    private void addAlbum() {
        CreateAlbumDialog dialog = new CreateAlbumDialog(this, new CreateAlbumDialog.Listener() {
            @Override
            public void onOkClicked() {
                // On OK the list restarts from a reset loader so the new album shows up; cancel
                // leaves the list untouched.
                loader.reset();
                loadDataPage();
            }

            @Override
            public void onCancelClicked() {

            }
        });
        dialog.show();
    }

    private void initControls() {
        // The photos_count string is the text appended after each album's number of photos.
        adapter = new Adapter(this, albums, getString(R.string.photos_count));
        // The loader gets the same albums list and adapter, so what it loads appears in the list
        // once notifyLoaded runs.
        loader = new Loader(albums, adapter);
        listView.getRefreshableView().setAdapter(adapter);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions count the pull-to-refresh header as row 0, so a tap on position 1
                // selects albums.get(0).
                final Album album = adapter.getItem(position - 1);
                if (returnAlbum) {
                    returnAlbum(album);
                } else {
                    UserPhotosActivity.startForAlbum(AlbumsActivity.this, album);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadDataPage();
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                            ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Row 0 is the pull-to-refresh header, so the album index is the position less one.
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
                final android.view.MenuItem deleteAlbumMenuItem = contextMenu.add(R.string.deleteAlbum);
                deleteAlbumMenuItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                        Album album = adapter.getItem(info.position - 1);
                        deleteAlbum(album);
                        return false;
                    }
                });
            }
        });

        mIsNeedToDestroyAfterLogout = true;
    }

    /**
     * Deletes by the album's id through ServiceHelper. Only on success is the loader reset and
     * reloaded; a failure leaves the list as it was.
     */
    private void deleteAlbum(final Album album) {
        ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor() {
            @Override
            public void execute() {
                MotorsportApplication.get().getPhotoService().deleteAlbum(album.getAlbum_id());
            }
        }, new ServiceHelper.IExecuteCallback() {
            @Override
            public void onSuccess() {
                loader.reset();
                loadDataPage();
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    private void returnAlbum(Album album) {
        // putExtra with an Album compiles only because Album is Serializable or Parcelable, which
        // lets it travel back in the result intent.
        setResult(RESULT_OK);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AlbumsActivity.EXTRA_ALBUM, album);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // get on top every time on start
        loader.reset();
        loadDataPage();
    }

    /**
     * load() runs inside ServiceHelper. notifyLoaded runs only on success, so on failure the list
     * stays as it was; the refresh indicator completes either way.
     */
    private void loadDataPage() {
        ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor() {
            @Override
            public void execute() {
                loader.load();
            }
        }, new ServiceHelper.IExecuteCallback() {
            @Override
            public void onSuccess() {
                loader.notifyLoaded();
                listView.onRefreshComplete();
            }

            @Override
            public void onException(Exception e) {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Holds a row's three child views so a recycled row can be filled again without looking them
     * up.
     */
    private class Holder {

        public TextView getCount() {
            return count;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTitle() {
            return title;
        }

        private ImageView image;
        private TextView title;
        private TextView count;

        public Holder(View row) {
            image = (ImageView) row.findViewById(R.id.Album_image);
            title = (TextView)row.findViewById(R.id.Album_title);
            count = (TextView)row.findViewById(R.id.Album_count);
        }
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates R.layout.album itself and
     * never uses the default row.
     */
    private class Adapter extends ArrayAdapter<Album> {
        private LayoutInflater inflater;
        private String photos_count;

        public Adapter(Context context, List<Album> objects, String photos_count) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
            this.photos_count = photos_count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Album item = getItem(position);
            Holder holder;
            View row = convertView;
            // A new row is inflated and tagged with its Holder; a recycled row already carries one
            // from an earlier call.
            if (row == null) {
                row = inflater.inflate(R.layout.album, null);
                holder = new Holder(row);
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
            }

            String url = item.getAlbum();

            // The album's image URL is used as stored on the Album and loaded by the
            // application-wide image loader.
            MotorsportApplication.get().getImageLoader().load(url, holder.getImage());

            holder.getTitle().setText(item.getTitle());

            // For example, a count of 12 with a photos_count string of "photos" shows "12 photos".
            holder.getCount().setText(item.getPhotos_count() + " " + photos_count);

            return row;
        }
    }

    /**
     * Built with empty executor factory arrays; ReloadingPagingLoader asks loadPage for each page
     * number it needs.
     */
    private class Loader extends ReloadingPagingLoader<Album> {
        public Loader(List<Album> models, BaseAdapter adapter) {
            super(models,
                    new ExecutorFactory[0],
                    new ListExecutorFactory[0],
                    adapter);
        }

        @Override
        public List<Album> loadPage(int page) {
            MotorsportApplication.UserCredentials credentials =
                    (MotorsportApplication.UserCredentials)MotorsportApplication.get().getCredentials();
            // When the user id is not yet known, a profile request is made first; getUserId() is
            // then read again for the browse call.
            if (credentials.getUserId() == null) {
                MotorsportApplication.get().getProfileService().profile(AlbumsActivity.this.getString(R.string.lang));
            }
            AlbumsResponse response =
                    MotorsportApplication.get().getPhotoService().albumsBrowse(credentials.getUserId(), page);
            // A response whose status is false yields an empty page rather than null or the
            // response's album list.
            return response.getStatus() ? response.getAlbums() : new ArrayList<Album>();
        }

        private void injectImageSizeNames(List<Album> returnAlbums) {
            for(Album eachAlbum : returnAlbums) {
                eachAlbum.setAlbum(ImageSizeHelper.injectImageSizeToken(eachAlbum.getAlbum()));
            }
        }
    }
}
