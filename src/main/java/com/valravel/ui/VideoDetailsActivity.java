/*
 * Plays one video out of a list handed over in the launch intent, with previous/next buttons, a
 * play/pause button, a seek bar and a panel showing the title, author, date and HTML description.
 * start puts the list and index into the intent. onCreate reads them back, letting saved state
 * override them, then binds and wires the views, lays them out for the current orientation and
 * calls handleVideo to load the current item. One Handler runs two timed tasks: a timeline refresh
 * every 100 ms and hiding the playback panel after 3 s. Position and play state are kept across
 * recreation through the saved-instance bundle, and a screen on/off receiver pauses playback when
 * the screen goes off.
 */
package com.valravel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valravel.R;
import com.valravel.dto.Video;
import com.valravel.ui.tools.MainMenuHelper;
import com.valravel.ui.tools.ShareHelper;
import com.valravel.ui.tools.StringFormatHelper;

import java.io.Serializable;
import java.util.List;

public class VideoDetailsActivity extends MotorsportActivity {

	/**
	 * The same keys serve the launch intent written by start and the bundle written by
	 * onSaveInstanceState, so onCreate and restoreInstanceState read identical names.
	 */
	private static final String VIDEOS = "VIDEOS";
	private static final String INDEX = "INDEX";
	private static final String POSITION = "POSITION";
	private static final String IS_PLAYING = "IS_PLAYING";
	private static final String SCREEN_OFF = "SCREEN_OFF";
	
	private VideoView videoView;
	private ImageView progress;
	
	private View playbackPanel;
	
	private ViewGroup videoPanel;
	private ViewGroup infoPanel;
	
	private ImageView prevButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private SeekBar timeline;
	
	private TextView title;
	private TextView author;
	private TextView date;
	private WebView desc;
	
	private List<Video> videos;
	/**
	 * Must stay between 0 and videos.size() - 1; handleVideo hides prev at the first item and next
	 * at the last, so the buttons cannot step outside the list.
	 */
	private int index;
	
	private MainMenuHelper menuHelper;
	private AnimationDrawable animation;
	private ShareActionProvider actionProvider;
	private Intent shareIntent;

	private boolean screenOff;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it only ever pauses and never resumes
	 * playback itself.
	 */
	private BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other filtered action, which can only be SCREEN_ON, clears the flag.
			screenOff = intent.getAction().equals(Intent.ACTION_SCREEN_OFF);
			if(screenOff && videoView.isPlaying()) {
				pause();
			}
		}
	};
	
	private StringFormatHelper helper = new StringFormatHelper();
	/**
	 * Reposts itself on every run, so once started it repeats every 100 ms until
	 * stopUpdateTimeline removes it; while the user drags the thumb it skips the write so the
	 * thumb is not pulled back.
	 */
	private Runnable updateTimelineRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!timeLineUserChanging) {
				timeline.setProgress(videoView.getCurrentPosition());
			}
			
			startUpdateTimeline();
		}
	};
	
	/**
	 * True only from onPrepared until the next handleVideo, gating position reads and tap handling
	 * on a player that has a loaded source.
	 */
	private boolean isPrepared = false;
	private boolean timeLineUserChanging;
	/**
	 * Wanted play state across recreation; starting as true makes a fresh launch play right away.
	 */
	private boolean isPlaying = true;
	/**
	 * Last known position in milliseconds, null until a seek or a save; onPrepared seeks back to
	 * it.
	 */
	private Integer position;
	
	private Handler handler = new Handler();
	private Runnable hideControlsRunnable = new Runnable() {
		
		@Override
		public void run() {
            // Controls stay visible while the seek bar is being dragged.
            if(!timeLineUserChanging) {
            	playbackPanel.setVisibility(View.GONE);
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_details);
		
		videos = (List<Video>) getIntent().getSerializableExtra(VIDEOS);
		index = getIntent().getIntExtra(INDEX, 0);
		
        // Saved values replace the intent extras, so the item the user navigated to is kept rather
        // than the one first launched.
        if(savedInstanceState != null) {
        	restoreInstanceState(savedInstanceState);
        }
		
		menuHelper = new MainMenuHelper(this);
		
		// Views must be bound before initControls attaches listeners to them.
		bindControls();
		initControls();
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int deviceOrientation = getResources().getConfiguration().orientation;
		// Raw display pixels are only used as a fallback when the reported orientation is neither
		// landscape nor portrait.
		applyOrientation(correctOrientation(deviceOrientation, display.getWidth(), display.getHeight()));
		
		// false keeps any restored position and play state instead of rewinding.
		handleVideo(false);
		registerScreenOnOffReceiver();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Seeks back to the remembered spot and shows the play icon; playback is not restarted
		// here.
		if(position != null) {
        	setVideoProgress(position);
        	
        	showPlayIcon();
        }
	}
	
	/**
	 * Example: an undefined orientation with 800 by 480 gives landscape, 480 by 800 gives
	 * portrait, and a square screen also gives portrait because the comparison is strict.
	 */
	private int correctOrientation(int orientation, int screenWidth, int screenHeight) {
		if(orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
			orientation = (screenWidth > screenHeight) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		}
		
		return orientation;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         
         WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         Display defaultDisplay = windowManager.getDefaultDisplay();
         
         // Below API 13 the dp fields are not available, so display pixels are used;
         // correctOrientation only compares width with height, so the unit does not change the
         // result.
         int screenWidthDp = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) ? defaultDisplay.getWidth() : newConfig.screenWidthDp;
         int screenHeightDp = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) ? defaultDisplay.getHeight() : newConfig.screenHeightDp;

         applyOrientation(correctOrientation(newConfig.orientation, screenWidthDp, screenHeightDp));
    }

	/**
	 * Portrait shows the info panel under a video of fixed dimension height; landscape hides it
	 * and lets the video fill the parent. Any other value leaves the layout as it is.
	 */
	private void applyOrientation(int orientation) {
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				infoPanel.setVisibility(View.VISIBLE);
				videoPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.VideoDetails_height)));
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				infoPanel.setVisibility(View.GONE);
				videoPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				break;
		}
	}

	private void registerScreenOnOffReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenOnOffReceiver, filter);
	}
	
	private Video getVideo() {
		return videos.get(index);
	}
	
	/**
	 * resetToBeginning is true from prev/next, which rewinds, shows the spinner and always plays;
	 * false, from onCreate, honours the restored isPlaying.
	 */
	private void handleVideo(boolean resetToBeginning) {
		isPrepared = false;
		
		getSupportActionBar().setTitle(getVideo().getTitle());
		
		// With a single video both buttons are hidden.
		prevButton.setVisibility((index > 0) ? View.VISIBLE : View.INVISIBLE);
		nextButton.setVisibility((index < videos.size() - 1) ? View.VISIBLE : View.INVISIBLE);
		
		setShareUrl();
		
		loadVideo();
		
		if(resetToBeginning) {
			// Also sets position to 0, so onPrepared does not seek the new video to the old
			// video's offset.
			setVideoProgress(0);
			
			animation.start();
			progress.setVisibility(View.VISIBLE);
		}
		
		if(resetToBeginning || isPlaying) {
			play();
		} else {
			showPlayIcon();
		}
		
		showInfo();
	}
	
	private void setShareUrl() {
		// shareIntent is null until onCreateOptionsMenu calls createShareIntent, so an early call
		// from handleVideo does nothing and the URL is filled in later.
		if(shareIntent != null) {
			// The last argument is true exactly when getIs_stuff() equals "0".
			shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.buildVideoUrl(getVideo().getSeries(), getVideo().getAlias(), getString(R.string.lang), getVideo().getIs_stuff().equals("0")));
		}
	}
	
	private Intent createShareIntent() {
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Stored in the field so later navigation can rewrite EXTRA_TEXT through setShareUrl.
		setShareUrl();
		
		return shareIntent;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menuHelper.createOptionsMenu(menu);
    	
        MenuItem shareMenuItem = menu.add(R.string.share);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        actionProvider = new ShareActionProvider(this);
        shareMenuItem.setActionProvider(actionProvider);
        
        actionProvider.setShareHistoryFileName("share_history.xml");
        actionProvider.setShareIntent(createShareIntent());
        
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menuHelper.prepareOptionsMenu(menu);
    	
    	return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	MainMenuHelper.handleOnActivityResult(this, requestCode, resultCode, data);
    }
	
	private void showInfo() {
		Video video = getVideo();
		
		title.setText(video.getTitle());
		author.setText(video.getUser().getLogin());
		date.setText(helper.formatDateUsingLocale(video.getFrmt_dt_published()));
		
		// The description is rendered as HTML with no base URL.
		desc.loadDataWithBaseURL(null, video.getDescription(), "text/html", "utf-8", null);
	}
	
    private void restoreInstanceState(Bundle savedInstanceState) {
    	videos = (List<Video>) savedInstanceState.getSerializable(VIDEOS);
    	index = savedInstanceState.getInt(INDEX);
    	screenOff = savedInstanceState.getBoolean(SCREEN_OFF);
    	
    	// Without a saved position the field stays null and onPrepared does not seek.
    	if(savedInstanceState.containsKey(POSITION)) {
    		position = savedInstanceState.getInt(POSITION);
    	}
    	
    	isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putSerializable(VIDEOS, (Serializable) videos);
    	outState.putInt(INDEX, index);
    	outState.putBoolean(SCREEN_OFF, screenOff);
    	
    	// Only a prepared player yields a real position; otherwise the last remembered one is
    	// saved.
    	if(isPrepared) {
    		position = videoView.getCurrentPosition();
    	}
    	
    	if(position != null) {
    		outState.putInt(POSITION, position);
    	}
    	
    	// Before preparation the wanted state is carried over unchanged instead of the player's
    	// not-yet-started state.
    	outState.putBoolean(IS_PLAYING, isPrepared ? videoView.isPlaying() : isPlaying);
    }
    
	private void bindControls() {
		videoView = (VideoView) findViewById(R.id.VideoDetails_surface);
		progress = (ImageView) findViewById(R.id.VideoDetails_progress);
		
		playbackPanel = findViewById(R.id.VideoDetails_playback_panel);
		
		prevButton = (ImageView) findViewById(R.id.VideoDetails_prev);
		playPauseButton = (ImageView) findViewById(R.id.VideoDetails_play_pause);
		nextButton = (ImageView) findViewById(R.id.VideoDetails_next);
		timeline = (SeekBar) findViewById(R.id.VideoDetails_timeline);
		
		videoPanel = (ViewGroup) findViewById(R.id.VideoDetails_videoPanel);
		infoPanel = (ViewGroup) findViewById(R.id.VideoDetails_info);
		
		title = (TextView) findViewById(R.id.VideoDetails_title);
		author = (TextView) findViewById(R.id.VideoDetails_author);
		date = (TextView) findViewById(R.id.VideoDetails_date);
		desc = (WebView) findViewById(R.id.VideoDetails_desc);
	}
	
	private void startUpdateTimeline() {
		handler.postDelayed(updateTimelineRunnable, 100);
	}
	
	private void stopUpdateTimeline() {
		handler.removeCallbacks(updateTimelineRunnable);
	}
	
	/**
	 * Keeps the seek bar, the player and the remembered position in step, e.g. 0 on completion or
	 * navigation.
	 */
	private void setVideoProgress(int progress) {
		timeline.setProgress(progress);
		videoView.seekTo(progress);
		position = progress;
	}

	private void pause() {
		videoView.pause();
        stopUpdateTimeline();
        showPlayIcon();
        
        // Cancels any pending hide so the controls stay on screen while paused.
        handler.removeCallbacks(hideControlsRunnable);
	}
	
	private void initControls() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				
				animation.stop();
				progress.setVisibility(View.GONE);
				
				playbackPanel.setVisibility(View.VISIBLE);
				hidePlayPauseDelayed();
				
				// Timeline max is the duration in milliseconds so its progress matches
				// getCurrentPosition; the saved position is applied after this so setProgress is
				// not clamped to an older max.
				timeline.setMax(mp.getDuration());
				
				if(position != null) {
					setVideoProgress(position);
				}
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(animation.isRunning()) {
					animation.stop();
				}
				
				progress.setVisibility(View.GONE);
				stopUpdateTimeline();
				
				 // Returning false leaves the player's default error handling in place, which per
				 // MediaPlayer's contract also calls the completion listener.
				 return false;
			}
		});
		
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch-down on a prepared video shows the controls and consumes the event;
				// they hide again by themselves only while playing.
				if(event.getAction() == MotionEvent.ACTION_DOWN && isPrepared) {
					playbackPanel.setVisibility(View.VISIBLE);
					
					if(videoView.isPlaying()) {
						hidePlayPauseDelayed();
					}
					
					return true;
				}
		        
				return false;
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the video rewinds to the start and pauses, leaving the controls
				// visible with the play icon and no auto-hide.
				setVideoProgress(0);
				videoView.pause();
				stopUpdateTimeline();
				
				playbackPanel.setVisibility(View.VISIBLE);
				showPlayIcon();
			}
		});
		
		// Stays hidden until onPrepared first shows it.
		playbackPanel.setVisibility(View.INVISIBLE);
		
		timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				timeLineUserChanging = false;
				// The player seeks only when the thumb is released, not on each intermediate
				// change.
				videoView.seekTo(seekBar.getProgress());
				
				hidePlayPauseDelayed();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				timeLineUserChanging = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		if(desc != null) {
            // Links clicked in the description are handled by
            // NewsDetailsActivity.WebViewExternalClient.
            desc.setWebViewClient(new NewsDetailsActivity.WebViewExternalClient(this.getActivity()));
        }
		
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(videoView.isPlaying()) {
					pause();
				} else {
					play();
					
					hidePlayPauseDelayed();
				}
				
			}
		});
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pausing first stops the timeline task and the pending hide before the source
				// changes; handleVideo(true) then plays the new item from the start.
				pause();
				
				index--;
				handleVideo(true);
				
				hidePlayPauseDelayed();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pause();
				
				index++;
				handleVideo(true);
				
				hidePlayPauseDelayed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The receiver must be unregistered here because it was registered in onCreate.
		if(videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		stopUpdateTimeline();
		
		unregisterReceiver(screenOnOffReceiver);
	}
	
	private boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
	
	private void play() {
		// Does nothing while the screen is off, so a restore or navigation in that state does not
		// start playback.
		if(isScreenOn()) {
			videoView.start();
			
			startUpdateTimeline();
			showPauseIcon();
		}
	}
	
	private void hidePlayPauseDelayed() {
		// Removing before posting restarts the 3 s countdown instead of stacking several hides.
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 3000);
	}
	
	private void showPlayIcon() {
		playPauseButton.setImageResource(R.drawable.play);
	}
	
	private void showPauseIcon() {
		playPauseButton.setImageResource(R.drawable.pause);
	}
	
	private void loadVideo() {
		// The spinner drawable is fetched and restarted on every load; onPrepared or onError stops
		// it.
		animation = (AnimationDrawable) progress.getDrawable();
        animation.start();
		
		videoView.setVideoURI(Uri.parse(getVideo().getMlocation()));
	}

	public static void start(Context context, List<Video> videos, int index) {
		Intent intent = new Intent(context, VideoDetailsActivity.class);
		// The list must be Serializable at runtime, otherwise the cast throws ClassCastException.
		intent.putExtra(VIDEOS, (Serializable) videos);
		intent.putExtra(INDEX, index);
		
		context.startActivity(intent);
	}
}
