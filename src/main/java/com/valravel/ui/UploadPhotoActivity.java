/*
 * Collects a title, a series, an album and a description for a local image file, then posts them
 * with the file as a multipart request to the server's upload endpoint. run() starts it with the
 * file path and, optionally, a preselected album. Series and album are picked in other activities
 * and come back through onActivityResult; picking an album first requires a login, after which the
 * selection resumes. filename, series and album survive recreation through the saved instance
 * state. The upload runs through ServiceHelper: uploadFile fills uploadResponse, and the success
 * callback reads that field to choose between an error dialog and finishing with a toast.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Album;
import com.valravel.dto.Series;
import com.valravel.dto.UploadResponse;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.ControlsHelper;
import com.valravel.ui.tools.DialogHelper;
import com.valravel.ui.tools.ServiceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class UploadPhotoActivity extends MotorsportActivity
{

    /**
     * Each constant below post-increments REQUEST_FIRST, giving login 0, album 1 and series 2 in
     * declaration order; reordering these lines changes the codes.
     */
    private static int REQUEST_FIRST = 0;
    private static final int REQUEST_LOGIN = REQUEST_FIRST++;
    private static final int REQUEST_SELECT_ALBUM = REQUEST_FIRST++;
    private static final int REQUEST_SELECT_SERIES = REQUEST_FIRST++;
    private static final String FILENAME = "FILENAME";
    private static final String ALBUM = "ALBUM";
    private static final String SERIES = "SERIES";

    private String filename;
    private EditText titleView;
    private TextView seriesView;
    private TextView albumView;
    private TextView seriesButton;
    private TextView albumButton;
    private EditText desc;
    private TextView okButton;
    private TextView cancelButton;
    private Series series;
    private Album album;
    private Gson gson = new Gson();
    /**
     * Written by uploadFile and read in the success callback; it stays null if uploadFile failed
     * before any response was parsed.
     */
    private UploadResponse uploadResponse;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.Upload_title);
        setContentView(R.layout.upload_photo);

        bindControls();
        initControls();

        filename = getIntent().getStringExtra(FILENAME);
        // The intent album is applied after the controls are bound, because setAlbum writes to
        // albumView.
        if (getIntent().hasExtra(ALBUM))
            setAlbum((Album) getIntent().getSerializableExtra(ALBUM));
        // Saved state overrides the intent values. It replaces filename and album, setting them to
        // null if nothing was saved.
        if (savedInstanceState != null) loadSavedState(savedInstanceState);

        mIsNeedToDestroyAfterLogout = true;
    }

    private void loadSavedState(Bundle savedInstanceState)
    {
        filename = savedInstanceState.getString(FILENAME);
        setAlbum((Album) savedInstanceState.getSerializable(ALBUM));
        setSeries((Series) savedInstanceState.getSerializable(SERIES));
    }

    private void bindControls()
    {
        titleView = (EditText) findViewById(R.id.Upload_title);
        seriesButton = (TextView) findViewById(R.id.Upload_seriesLabel);
        seriesView = (TextView) findViewById(R.id.Upload_series);
        albumButton = (TextView) findViewById(R.id.Upload_albumsLabel);
        albumView = (TextView) findViewById(R.id.Upload_album);
        desc = (EditText) findViewById(R.id.Upload_desc);
        okButton = (TextView) findViewById(R.id.Upload_okButton);
        cancelButton = (TextView) findViewById(R.id.Upload_cancelButton);
    }

    private void initControls()
    {
        // The label and the value view of the series open the same picker, and so do those of the
        // album.
        seriesButton.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            selectSeries();
        }
        });

        seriesView.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            selectSeries();
        }
        });

        albumButton.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            trySelectAlbum();
        }
        });

        albumView.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            trySelectAlbum();
        }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            tryUpload();
        }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
        @Override public void onClick(View v)
        {
            finish();
        }
        });
    }

    private void tryUpload()
    {
        // The upload starts only when the title is filled and both a series and an album are
        // chosen.
        if (validFields()) upload();
    }

    protected HttpParams createHttpParams()
    {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With expect-continue, the client sends the headers first and waits for the server's 100
        // Continue before sending the body, so a rejected request does not upload the file.
        HttpProtocolParams.setUseExpectContinue(params, true);

        return params;
    }

    /**
     * Runs synchronously on the caller's thread and returns nothing; its result is left in
     * uploadResponse, or an error dialog is shown.
     */
    public void uploadFile(String server, String title, Integer series_id, Integer album_id,
                           String descr, File file)
    {
        DefaultHttpClient httpClient = null;
        try
        {
            HttpPost httppost = new HttpPost(server);

            // Both the user strategy and the auth strategy decorate the request; the same pair is
            // applied again to the client below.
            MotorsportApplication.get().getUserStrategy().initRequest(httppost);
            AuthStrategyFactory.get().build().initRequest(httppost);

            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset charset = Charset.forName("utf-8");
            mpEntity.addPart("title", new StringBody(title, charset));
            // Ids are sent as decimal text; a null Integer becomes the text "null".
            mpEntity.addPart("series", new StringBody(String.valueOf(series_id)));
            mpEntity.addPart("album_id", new StringBody(String.valueOf(album_id)));
            mpEntity.addPart("description", new StringBody(descr, charset));
            mpEntity.addPart("file", new FileBody(file));

            httppost.setEntity(mpEntity);

            httpClient = new DefaultHttpClient(createHttpParams());

            MotorsportApplication.get().getUserStrategy().initClient(httpClient);
            AuthStrategyFactory.get().build().initClient(httpClient);

            HttpResponse httpResponse = httpClient.execute(httppost);

            InputStreamReader reader =
                    new InputStreamReader(httpResponse.getEntity().getContent());
            // The body is parsed as JSON; a body that is not valid JSON makes Gson throw an
            // unchecked exception, which ends in the generic catch below.
            uploadResponse = gson.fromJson(reader, UploadResponse.class);
        }
        catch (IOException e)
        {
            // Network and file read failures show the upload-failed dialog, and any other
            // exception shows the server error dialog; in both cases uploadResponse keeps its
            // previous value.
            showUploadFailed();
        }
        catch (Exception e)
        {
            DialogHelper.showServerError(this);
        }
        finally
        {
            // Shutting the client's connection manager down also closes the response stream.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
    }

    private void showUploadFailed()
    {
        DialogHelper.showError(this, getString(R.string.Upload_failed));
    }

    private void upload()
    {
        ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor()
        {
        @Override public void execute()
        {
            uploadFile(getString(R.string.serverApiUrl) + "/photos/upload/", titleView.getText().toString(),
                       series.getRace_type_id(), album.getAlbum_id(),
                       desc.getText().toString(), new File(filename));
        }
        }, new ServiceHelper.IExecuteCallback()
              {
              @Override public void onSuccess()
              {
                  // A missing response and a false status are treated alike, as a failed upload.
                  if (uploadResponse == null || !uploadResponse.getStatus()) showUploadFailed();
                  else
                  {
                      // The local file is deleted only after the server reports success, and only
                      // when the app made it (a camera shot or a copy); a gallery photo stays.
                      File file = new File(filename);
                      if (file.getParentFile().equals(PhotoUploadDialogFragment.getTmpDirectory(UploadPhotoActivity.this)))
                          file.delete();
                      finish();
                      Toast.makeText(UploadPhotoActivity.this, R.string.Upload_done, Toast.LENGTH_LONG).show();
                  }
              }
              @Override public void onException(Exception e)
              {

              }
              });
    }

    private boolean validFields()
    {
        // Checks stop at the first failing field, so only one message is shown at a time.
        return ControlsHelper.isNotEmpty(this, titleView) && checkNotEmpty(series, seriesButton)
               && checkNotEmpty(album, albumButton);
    }

    private boolean checkNotEmpty(Object obj, TextView titleTextView)
    {
        boolean result = true;

        if (obj == null)
        {
            // The message is built from the label's text, so it names the field that is missing.
            String msg = ControlsHelper.getEmptyControlMessage(getActivity(), titleTextView.getText().toString());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    private void trySelectAlbum()
    {
        // After a successful login, onActivityResult calls this method again, which then opens the
        // album picker.
        if (!MotorsportApplication.get().getCredentials().isLoggedIn())
        {
            LoginActivity.startLoginAndReturn(this, REQUEST_LOGIN, new LoginActivity.ActionData(
                    0));
        }
        else selectAlbum();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave the current selection as it is; the extra keys must
        // match the ones the picker activities set.
        if (requestCode == REQUEST_SELECT_ALBUM && resultCode == RESULT_OK)
            setAlbum((Album) data.getSerializableExtra("EXTRA_ALBUM"));
        else if (requestCode == REQUEST_SELECT_SERIES && resultCode == RESULT_OK)
            setSeries((Series) data.getSerializableExtra("EXTRA_SERIES"));
        else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) trySelectAlbum();
    }

    private void setSeries(Series series)
    {
        this.series = series;
        // A null series clears the shown text instead of failing.
        seriesView.setText(this.series != null ? this.series.getTitle() : "");
    }

    private void setAlbum(Album album)
    {
        this.album = album;
        albumView.setText(this.album != null ? this.album.getTitle() : "");
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(FILENAME, filename);
        // A null album or series is stored as null and restored as null by loadSavedState.
        outState.putSerializable(ALBUM, album);
        outState.putSerializable(SERIES, series);
    }

    private void selectAlbum()
    {
        AlbumsActivity.start(getActivity(), getString(R.string.selectAlbum), REQUEST_SELECT_ALBUM);
    }

    private void selectSeries()
    {
        Intent intent = new Intent(getActivity(), SeriesActivity.class);
        // The current series is passed along so the picker can show what is already selected.
        intent.putExtra("EXTRA_SERIES", series);
        startActivityForResult(intent, REQUEST_SELECT_SERIES);
    }

    public static void run(Context context, String filename, Album album)
    {
        Intent intent = new Intent(context, UploadPhotoActivity.class);
        intent.putExtra(FILENAME, filename);
        // The album extra is added only when it is non-null, which is what the hasExtra check in
        // onCreate relies on.
        if (album != null) intent.putExtra(ALBUM, album);
        context.startActivity(intent);
    }
}
