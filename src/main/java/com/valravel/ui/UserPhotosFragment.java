/*
 * Lists photos uploaded by the signed-in user page by page, either all of them or only those in
 * one album, on top of BasePhotosFragment's grid and paging. The album id comes from the arguments
 * set by createForAlbum; createForUser leaves it absent. It is carried across recreation in the
 * saved state, and a null id means the whole upload list. The inner Loader fetches each page from
 * the photo service with that id. In album mode, the grid's context menu offers making the chosen
 * photo the album cover.
 */
package com.valravel.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Photo;
import com.valravel.dto.PhotoResponse;
import com.valravel.ui.tools.ReloadingPagingLoader;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;

import java.util.List;

public class UserPhotosFragment extends BasePhotosFragment
{

    private static final String ALBUM_ID = "ALBUM_ID";
    /**
     * Null in user mode; in album mode it holds the id of the album whose photos are listed.
     */
    private Integer albumId;

    public static UserPhotosFragment createForUser()
    {
        UserPhotosFragment fragment = new UserPhotosFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static UserPhotosFragment createForAlbum(Integer albumId)
    {
        UserPhotosFragment fragment = new UserPhotosFragment();
        Bundle args = new Bundle();
        args.putInt(ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ALBUM_ID))
            albumId = getArguments().getInt(ALBUM_ID, 0);
        // A saved value replaces the one from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(ALBUM_ID))
            albumId = savedInstanceState.getInt(ALBUM_ID);
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (albumId != null) outState.putInt(ALBUM_ID, albumId);
    }

    @Override protected ReloadingPagingLoader createLoader()
    {
        return new Loader(photos, adapter);
    }

    private class Loader extends ReloadingPagingLoader<Photo>
    {

        public Loader(List<Photo> models, BaseAdapter adapter)
        {
            super(models, new ExecutorFactory[0], new ListExecutorFactory[0],
                  adapter);
        }

        @Override public List<Photo> loadPage(int newPage)
        {
            // The credentials must be a UserCredentials to supply the user id, so this loader
            // expects a signed-in user; any other credentials type fails the cast.
            PhotoResponse response =
                    MotorsportApplication.get()
                            .getPhotoService()
                            .userPhotos(
                                    ((MotorsportApplication.UserCredentials) MotorsportApplication.get().getCredentials())
                                    .getUserId(), "user-uploads", albumId,
                                    newPage, MotorsportApplication.get().getString(R.string.lang));

            // On a false status, the shared page counter goes back by one (for example 3 becomes
            // 2), so the same page is asked for again; the response items are still returned.
            if (!response.getStatus()) page.decrementAndGet();
            return response.getItems();
        }
    }

    @Override protected boolean areUserPhotos()
    {
        return true;
    }

    @Override protected void initControls()
    {
        super.initControls();

        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
        @Override public void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo)
        {
            // The position is captured when the menu is built and used as an index into photos
            // when the item is clicked.
            final int position =
                    ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // The cover item appears only in album mode, because setAlbumCover needs albumId.
            if (albumId != null)
            {
                MenuItem setCoverMenuItem = menu.add(R.string.albumCover);
                setCoverMenuItem
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                        {
                        @Override public boolean onMenuItemClick(MenuItem item)
                        {
                            Photo photo = photos.get(position);
                            setAlbumCover(photo);

                            // Returning false leaves the click open to the default menu handling
                            // as well.
                            return false;
                        }
                        });
            }
        }
        });
    }

    private void setAlbumCover(final Photo photo)
    {
        // The hosting activity must implement IDialogedActivity; both callbacks are empty, so
        // neither success nor failure gives feedback here.
        ServiceHelper.execute((IDialogedActivity) getActivity(), new ServiceHelper.IServiceExecutor()
        {
        @Override public void execute()
        {
            MotorsportApplication.get().getPhotoService().setAlbumCover(albumId, photo.getPhoto_id());
        }
        }, new ServiceHelper.IExecuteCallback()
              {
              @Override public void onSuccess()
              {

              }
              @Override public void onException(Exception e)
              {

              }
              });
    }
}
