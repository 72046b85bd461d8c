/*
 * Shows the profile returned by the application's profile service: login, mood, name, email, type,
 * the follower, following, album, photo and video counts, and an avatar image. onCreate builds a
 * background image loader. onCreateView inflates the layout, looks up the views and then attaches
 * tap handlers, and every onStart calls loadData again. loadData runs the service call through
 * ServiceHelper; the call writes the shared response field and starts the avatar download, and the
 * success callback then reads that field to fill the text views. The views must be bound before
 * loadData runs, and onStart coming after onCreateView ensures that.
 */
package com.valravel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Profile;
import com.valravel.dto.ProfileResponse;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.IntentHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.images.BackgroundImageLoader;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

public class ProfileFragment extends Fragment {
    /**
     * Page opened in the browser when the feedback label is tapped.
     */
    private static final String FEEDBACK_URL = "http://www.raceportal.example/info/feedback/";

    /**
     * Size key passed with the avatar address to ImageSizeHelper.getImageUrl to build the image
     * URL that is actually loaded.
     */
    private static final String IMAGE_SIZE_NAME = "s1";

    private TextView followers;

    private TextView followings;

    private TextView albums;

    private TextView photos;

    private TextView videos;

    /**
     * Set inside the service call in loadData and read afterwards by its success callback and by
     * displayData; null until the first call completes.
     */
    private ProfileResponse response;

    // login of the profile
    private TextView nick;

    // mood of the profile
    private TextView mood;

    private ImageView image;

    private TextView fullusername;

    private TextView email;

    private TextView type;

    private TextView albumsLabel;

    private View albumsArea;

    private View photosArea;

    private View videosArea;
    private TextView feedback;

    private BaseImageLoader imageLoader;

    /**
     * Created during field initialisation, so the object returned by MotorsportApplication.get()
     * must already exist when this fragment is constructed; onCreate hands this downloader to the
     * image loader.
     */
    private ImageDownloader imageDownloader = new ImageDownloader(new ThreadSafeApacheResourceLoader(MotorsportApplication.get().getUserStrategy()));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new BackgroundImageLoader(imageDownloader, MotorsportApplication.get().getImageStatefactory(), 1);
        imageLoader.setStateListener(new ImageScaleStateListener(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // bindControls has to run first because initControls sets listeners on the views it looks
        // up.
        bindControls(view);
        initControls();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every start refreshes the profile each time the fragment comes back into
        // view, not only the first time.
        loadData();
    }

    private void loadData() {
        // The host activity must implement IDialogedActivity, or this cast throws
        // ClassCastException.
        ServiceHelper.execute((IDialogedActivity) getActivity(), new ServiceHelper.IServiceExecutor() {

            @Override
            public void execute() {

                response = MotorsportApplication.get().getProfileService().profile(getString(R.string.lang));
                // The avatar download starts only when the service reports success, and it targets
                // the image view from inside the service executor.
                if (response.getStatus()) {
                    String avatarUrl = ImageSizeHelper.getImageUrl(response.getProfile().getUser_pic(), IMAGE_SIZE_NAME);
                    imageLoader.load(avatarUrl, image);
                }

            }
        }, new ServiceHelper.IExecuteCallback() {

            @Override
            public void onSuccess() {
                // Status is checked again here; on a false status displayData is skipped and the
                // views keep whatever text they had.
                if (response.getStatus()) {
                    displayData();
                }
            }

            @Override
            public void onException(Exception e) {
            }
        });
    }

    private void displayData() {
        Profile profile = response.getProfile();
        nick.setText(profile.getLogin());
        mood.setText(profile.getMood());
        fullusername.setText(profile.getUser_name());
        email.setText(profile.getEmail());
        type.setText(profile.getUser_type());
        followers.setText(profile.getFollowers_count());
        followings.setText(profile.getFollowing_count());
        albums.setText(profile.getAlbums_count());
        photos.setText(profile.getPhotos_count());
        videos.setText(profile.getVideos_count());
    }

    private void bindControls(View view) {
        image = (ImageView) view.findViewById(R.id.ProfileFragment_image);
        nick = (TextView) view.findViewById(R.id.ProfileFragment_nick);
        mood = (TextView) view.findViewById(R.id.ProfileFragment_mood);
        fullusername = (TextView) view.findViewById(R.id.ProfileFragment_fullname);
        email = (TextView) view.findViewById(R.id.ProfileFragment_email);
        type = (TextView) view.findViewById(R.id.ProfileFragment_type);
        followers = (TextView) view.findViewById(R.id.ProfileFragment_followers);
        followings = (TextView) view.findViewById(R.id.ProfileFragment_followings);
        albumsLabel = (TextView) view.findViewById(R.id.ProfileFragment_albumsLabel);
        albumsArea = view.findViewById(R.id.ProfileFragment_albumsArea);
        albums = (TextView) view.findViewById(R.id.ProfileFragment_albums);
        photosArea = view.findViewById(R.id.ProfileFragment_photosArea);
        photos = (TextView) view.findViewById(R.id.ProfileFragment_photos);
        videosArea = view.findViewById(R.id.ProfileFragment_videosArea);
        videos = (TextView) view.findViewById(R.id.ProfileFragment_videos);
        feedback = (TextView) view.findViewById(R.id.ProfileFragment_feedback);
    }

    /**
     * Photos area opens the user's photo list, albums area opens the album list, and the feedback
     * label opens the feedback page in a browser.
     */
    private void initControls() {
        photosArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserPhotosActivity.startForUser(getActivity());
            }
        });
        albumsArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateAlbums();
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateFeedback();
            }

        });

    }

    private void navigateAlbums() {
        AlbumsActivity.start(getActivity(), false);
    }

    private void navigateFeedback() {
        IntentHelper.runBrowser(getActivity(), FEEDBACK_URL);
    }

}
