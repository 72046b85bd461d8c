/*
 * Hosts a UserPhotosFragment that lists either all of the user's uploads or one album's photos,
 * depending on whether the intent carries an album. It records the credentials seen on the first
 * start and finishes in any later onStart where the current credentials no longer equal them. The
 * recorded credentials survive recreation through saved state. The options menu adds an
 * upload-photo item tied to the album, and its results go back to MainMenuHelper.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.ui.tools.MainMenuHelper;

public class UserPhotosActivity extends MotorsportActivity
{

    private static final String LAST_CREDENTIALS = "LAST_CREDENTIALS";
    private static final String ALBUM = "ALBUM";
    private Album album;
    private MotorsportApplication.ICredentials lastCredentials;

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (lastCredentials != null) outState.putSerializable(LAST_CREDENTIALS, lastCredentials);
    }

    @Override protected void onStart()
    {
        super.onStart();

        // On the first start, nothing is recorded yet, so the current credentials are stored.
        // Later starts compare with equals and close the screen on any change.
        if (lastCredentials != null && !lastCredentials.equals(MotorsportApplication.get()
                                                                        .getCredentials())) finish();
        else lastCredentials = MotorsportApplication.get().getCredentials();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(ALBUM)) album = (Album) getIntent().getSerializableExtra(ALBUM);
        setContentView(R.layout.user_photos);
        if (album != null) getSupportActionBar().setTitle(album.getTitle());

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it, so replacing it again would discard its state.
        if (savedInstanceState == null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();
            ta.replace(R.id.UserPhotos_container,
                       album != null ? UserPhotosFragment.createForAlbum(album.getAlbum_id())
                               : UserPhotosFragment.createForUser());
            ta.commit();
        }
        else
            lastCredentials =
                    (MotorsportApplication.ICredentials) savedInstanceState.getSerializable(LAST_CREDENTIALS);

        mIsNeedToDestroyAfterLogout = true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MainMenuHelper.createUploadPhotoMenuItem(menu, this, album);

        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);

        // Results are forwarded so MainMenuHelper can handle the flow started by the upload menu
        // item.
        MainMenuHelper.handleOnActivityResult(this, _requestCode, _resultCode, _data);
    }

    public static void startForUser(Context context)
    {
        Intent intent = new Intent(context, UserPhotosActivity.class);
        context.startActivity(intent);
    }

    public static void startForAlbum(Context context, Album album)
    {
        Intent intent = new Intent(context, UserPhotosActivity.class);
        intent.putExtra(ALBUM, album);
        context.startActivity(intent);
    }
}
