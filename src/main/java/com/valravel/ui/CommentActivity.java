/*
 * Shows the details of one comment taken from a wall record. The static run method puts the record
 * in the intent. On each start, onStart looks up an id extractor by the record's activity type and
 * asks the comment service for the comment's details, and the service's success callback then
 * fills the image, the action text and the comment text. The record and the loaded comment are
 * saved in the instance state. The image loader has its own cache folder, which onDestroy stops
 * and empties.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.CommentDetails;
import com.valravel.dto.CommentDetailsResponse;
import com.valravel.dto.WallRecord;
import com.valravel.service.IProfileService;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.IEventDescriptor;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.tools.Wallhelper;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.ExternalStorageImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.IRemoteResourceLoader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends MotorsportActivity {

	/**
	 * Key for the wall record, used both as the intent extra written by run and in the saved
	 * instance state.
	 */
	private static final String RECORD = "RECORD";
	/**
	 * Key for the loaded comment in the saved instance state; it is written only once a comment
	 * has been loaded.
	 */
	private static final String COMMENT = "COMMENT";

	// Data
	private WallRecord wallRecord;
	/**
	 * Filled by loadData from the service response, or restored from the saved state; displayData
	 * reads its text.
	 */
	private CommentDetails comment;
	/**
	 * Picks the event descriptor that draws a record's thumbnail and action text, using the shared
	 * image loader.
	 */
	private Wallhelper wallHelper;

	// Image loading service
	private BaseImageLoader imageLoader;
	private IImageCache imageCache;

	// Controls
	private ImageView image;
	private TextView actionView;
	private TextView userView;
	private TextView commentText;

	/**
	 * Maps an IProfileService.Action ordinal to the extractor that reads the comment id for that
	 * kind of action; loadData looks it up by the record's activity type id, so those ids must
	 * match the enum's declaration order.
	 */
	private Map<Integer, ICommentIdExtractor> extractors = new HashMap<Integer, ICommentIdExtractor>();

	private void initImageLoader() {
		IRemoteResourceLoader resloader = new ThreadSafeApacheResourceLoader(AuthStrategyFactory.get().build());
		// The cache lives in its own folder under the app cache directory and belongs to this
		// activity alone; onDestroy empties it.
		imageCache = new ExternalStorageImageCache(new File(getActivity().getCacheDir(), "comment").getAbsolutePath());
		imageLoader = new ConcurrentImageLoader(new CachingRetrieverWrapper(new ImageDownloader(resloader), imageCache),
			MotorsportApplication.get().getImageStatefactory());
		imageLoader.setStateListener(new ImageScaleStateListener(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE,
			ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.stop();
		imageCache.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state, when present, replaces this value from the intent just below.
		wallRecord = (WallRecord) getIntent().getSerializableExtra(RECORD);

		if (savedInstanceState != null) {
			wallRecord = (WallRecord) savedInstanceState.getSerializable(RECORD);
			comment = (CommentDetails) savedInstanceState.getSerializable(COMMENT);
		}

		// Initialize image loader etc
		initImageLoader();
		// The image loader must already exist here, because the helper is built with it.
		wallHelper = new Wallhelper(this, imageLoader);

		// Set layout
		getSupportActionBar().setTitle(R.string.Comment_title);
		// The layout must be set before bindControls, since findViewById searches the content
		// view.
		setContentView(R.layout.comment);

		bindControls();
		initControls();
		// The extractors must be registered before onStart, whose loadData looks them up.
		initExtractors();
	}

	/**
	 * Init activity-specific extractors
	 */
	private void initExtractors() {
		extractors.put(IProfileService.Action.COMMENT_ARTICLE.ordinal(), new ArticleCommentIdExtractor());
		extractors.put(IProfileService.Action.COMMENT_PHOTO.ordinal(), new PhotoCommentIdExtractor());
		extractors.put(IProfileService.Action.COMMENT_VIDEO.ordinal(), new VideoCommentIdExtractor());
		extractors.put(IProfileService.Action.COMMENT_MESSAGE.ordinal(), new MessageCommentIdExtractor());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(RECORD, this.wallRecord);
		if (this.comment != null) {
			outState.putSerializable(COMMENT, this.comment);
		}
	}

	/**
	 * Bind all the controls
	 */
	private void bindControls() {
		image = (ImageView) findViewById(R.id.Comment_image);
		actionView = (TextView) findViewById(R.id.Comment_action);
		userView = (TextView) findViewById(R.id.Comment_user);
		commentText = (TextView) findViewById(R.id.Comment_text);
	}

	/**
	 * Init basic controls
	 */
	private void initControls() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With a record present, the comment is fetched again on every start, even when it was
		// restored from saved state.
		if (wallRecord != null) {
			loadData();
		} else {
			displayData();
		}
	}

	private void loadData() {
		ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor() {

			@Override
			public void execute() {
				// Example: a record whose activity type id equals COMMENT_PHOTO's ordinal gets
				// PhotoCommentIdExtractor, so the request uses its photo comment id.
				ICommentIdExtractor extractor = extractors.get(wallRecord.getUser_activity_type_id());
				CommentDetailsResponse response = MotorsportApplication.get().getCommentService()
					.getDetails(extractor.getCommentId(wallRecord), wallRecord.getComment_type());
				// The response holds a single CommentDetails, which replaces any comment restored
				// earlier.
				comment = response.getItems();
			}

		}, new ServiceHelper.IExecuteCallback() {

			@Override
			public void onSuccess() {
				// Display waits until the comment field has been set by execute.
				displayData();
			}

			// Failures are ignored here, so the views keep whatever they last showed.
			@Override
			public void onException(Exception e) {
			}
		});
	}

	/**
	 * Display previously loaded data
	 */
	private void displayData() {
		// Display image and description
		IEventDescriptor descriptor = wallHelper.getActionDescriptor(wallRecord);
		// The descriptor chosen for this record decides which thumbnail goes into the image view.
		descriptor.loadThumbnail(image, wallRecord);
		// Action string
		CharSequence desc = descriptor.describe(wallRecord);
		actionView.setText(desc);
		// Comment text
		commentText.setText(comment.getComment());
	}

	/**
	 * Only the record is sent; the comment itself is fetched when the activity starts.
	 */
	public static void run(Context context, WallRecord wallRecord) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(RECORD, wallRecord);
		context.startActivity(intent);
	}

	/*
	 * Comment ID Extractors
	 */

	private interface ICommentIdExtractor {
		/**
		 * Returns the id that the comment service expects for the given record.
		 */
		Integer getCommentId(final WallRecord item);
	}

	private class ArticleCommentIdExtractor implements ICommentIdExtractor {

		@Override
		public Integer getCommentId(WallRecord item) {
			return item.getArticle_comment_id();
		}
	}

	private class PhotoCommentIdExtractor implements ICommentIdExtractor {

		@Override
		public Integer getCommentId(WallRecord item) {
			return item.getPhoto_comment_id();
		}
	}

	private class VideoCommentIdExtractor implements ICommentIdExtractor {

		@Override
		public Integer getCommentId(WallRecord item) {
			return item.getVideo_comment_id();
		}
	}

	private class MessageCommentIdExtractor implements ICommentIdExtractor {

		@Override
		public Integer getCommentId(WallRecord item) {
			// Message comments use the record's own activity id rather than a separate comment id
			// field.
			return item.getUser_activity_id();
		}
	}

}
