/*
 * Maps each wall record to a descriptor that renders its text, loads its thumbnail and handles a
 * click on it. The constructor registers twelve descriptors, each bound to one profile action, and
 * getActionDescriptor returns the first whose action ordinal equals the record's activity type id,
 * or null. The descriptors build a login span followed by a string resource, some adding a title
 * span, and clicks open photo, video, article or comment screens through the private navigate
 * methods. Thumbnails go through small loader classes that pick a URL from the record and size it
 * with the "s4" name.
 */
package com.valravel.ui.tools;

import android.text.SpannableStringBuilder;
import android.widget.ImageView;

import com.valravel.MotorsportApplication;
import com.valravel.MotorsportApplication.UserCredentials;
import com.valravel.R;
import com.valravel.dto.Article;
import com.valravel.dto.EmbededSeries;
import com.valravel.dto.Photo;
import com.valravel.dto.Video;
import com.valravel.dto.VideoDetailsResponse;
import com.valravel.dto.WallRecord;
import com.valravel.service.IProfileService.Action;
import com.valravel.ui.CommentActivity;
import com.valravel.ui.NewsDetailsActivity;
import com.valravel.ui.PhotoDetailsActivity;
import com.valravel.ui.VideoDetailsActivity;
import com.valravel.ui.tools.ServiceHelper.IExecuteCallback;
import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;
import com.valravel.ui.widget.IDialogedActivity;
import com.elrevo.lib.images.IImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Wallhelper {
	private static final String IMAGE_SIZE_NAME = "s4";
	
	private IDialogedActivity activity;
	private IImageLoader imageLoader;
	/**
	 * Order matters because getActionDescriptor returns the first match; init fills this once from
	 * the constructor.
	 */
	private List<IEventDescriptor> descriptors = new ArrayList<IEventDescriptor>();
	
	public Wallhelper(IDialogedActivity activity, IImageLoader imageLoader) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		init();
	}

	/**
	 * Holds the detail result between the service call and its success callback; it is a field
	 * because the anonymous classes cannot assign a local, and all video clicks share it.
	 */
	private VideoDetailsResponse response;
	/**
	 * Fetches full details for the record's video, passing the lang string resource, then on
	 * success with a true status opens it through the Video overload; exceptions are ignored and a
	 * false status opens nothing.
	 */
	private void navigateVideo(final WallRecord item) {
		ServiceHelper.execute(activity, new IServiceExecutor(){
			public void execute() {
				response = MotorsportApplication.get().getVideoService().detail(item.getVideo().getVideo_id(), activity.getActivity().getString(R.string.lang));
			}
		}, new IExecuteCallback(){
			public void onException(Exception exception) {}
			public void onSuccess() {
				if (response!= null && response.getStatus()) {
					navigateVideo(response.getVideo());
				}
			}
		});
	}
	
	private void navigateVideo(Video video) {
		// An is_external value of "1" opens the external source in a browser; any other value
		// shows the video in the details screen as a one-item list at index 0.
		if (video.getIs_external().equals("1")){
			IntentHelper.runBrowser(activity.getActivity(), video.getExternal_source());
		}else{
			List<Video> videos = new ArrayList<Video>();
			videos.add(video);
			VideoDetailsActivity.start(activity.getActivity(), videos, 0);
		}
	}

	/**
	 * Copies only id, image, title and alias into a new Photo and wraps the record's race type as
	 * a single series alias; isUserPhoto is true for new photos and false for rated ones.
	 */
	private void navigatePhoto(WallRecord item, boolean isUserPhoto) {
		List<Photo> photos = new ArrayList<Photo>();
		Photo photo = new Photo();
		photo.setPhoto_id(item.getPhoto().getPhoto_id());
		photo.setPhoto(item.getPhoto().getPhoto());
		photo.setTitle(item.getPhoto().getTitle());
		photo.setAlias(item.getPhoto().getAlias());
		List<EmbededSeries> seriesList = new ArrayList<EmbededSeries>();
		EmbededSeries series = new EmbededSeries();
		series.setAlias(item.getPhoto().getRace_type());
		seriesList.add(series);
		photo.setSeries(seriesList);
		photos.add(photo);

		PhotoDetailsActivity.start(activity.getActivity(), photos, 0, isUserPhoto);
	}
	
	private void navigateComment(WallRecord item) {
		CommentActivity.run(activity.getActivity(), item);
	}
	
	/**
	 * The id comes from the record, not its nested article, and only the first race type becomes
	 * the series; an empty race type list makes get(0) throw IndexOutOfBoundsException.
	 */
	private void navigateArticle(WallRecord item) {
		Article article = new Article();
		article.setArticle_id(item.getArticle_id());
		article.setAlias(item.getArticle().getAlias());
		EmbededSeries series = new EmbededSeries();
		series.setAlias(item.getArticle().getRace_types().get(0).getAlias());
		List<EmbededSeries> seriesList = new ArrayList<EmbededSeries>();
		seriesList.add(series);
		article.setSeries(seriesList);
		NewsDetailsActivity.run(activity.getActivity(), article);
	}
	
	private void init() {
		descriptors.add(new NewPhotoDescriptor());
		descriptors.add(new NewVideoDescriptor());
		descriptors.add(new NewMessageDescriptor());
		descriptors.add(new CommentPhotoDescriptor());
		descriptors.add(new CommentVideoDescriptor());
		descriptors.add(new CommentMessageDescriptor());
		descriptors.add(new CommentArticleDescriptor());
		descriptors.add(new RatePhotoDescriptor());
		descriptors.add(new RateVideoDescriptor());
		descriptors.add(new RateArticleDescriptor());
		descriptors.add(new FollowEventDescriptor());
		descriptors.add(new JoinEventDescriptor());
	}
	
	/**
	 * Returns action descriptor view point for event descriptor which encapsulates how to resolve data includes into wall record
	 * and how to render them into fragment view  
	 */
	public IEventDescriptor getActionDescriptor(WallRecord item){
		// Linear search in registration order; a record whose type id matches no registered action
		// yields null.
		for (IEventDescriptor eachDescriptor : descriptors){
			if (eachDescriptor.canDescribe(item))
				return eachDescriptor;
		}
		return null;
	}
	
	private abstract class EventDescriptor implements IEventDescriptor {
		protected static final String SPACE = " ";
		/**
		 * Each descriptor keeps a single builder that describe clears and refills, so it returns
		 * the same object every time and its contents change on the next describe for a record of
		 * the same kind.
		 */
		protected SpannableStringBuilder builder = new SpannableStringBuilder();
		private Action action;
		
		public EventDescriptor(Action action){
			this.action = action;
		}
		
		public boolean canDescribe(WallRecord item){
			// Matching relies on the Action enum order lining up with the record's type ids; e.g.
			// an action at ordinal 3 matches records whose type id is 3.
			return action.ordinal() == item.getUser_activity_type_id();
		}
	}
	
	/**
	 * Takes care about resolving corresponding part of data into user and rendering it into view
	 */
	private abstract class TwoPartsContentDescriptor extends EventDescriptor {
		private int resId;
		private IThumbnailLoader thumbnailLoader;
		
		public TwoPartsContentDescriptor(Action action, int stringResId,
				IThumbnailLoader thumbnailLoader) {
			super(action);
			this.resId = stringResId;
			this.thumbnailLoader = thumbnailLoader;
		}

		public void loadThumbnail(ImageView image, WallRecord item) {
			thumbnailLoader.loadThumbnail(image, item);
		}
		
		/**
		 * Only the thumbnail is set here; the row text comes from describe.
		 */
		public void initView(WallRecordHolder holder, WallRecord item) {
			loadThumbnail(holder.getImage(), item);
		}
		
		public CharSequence describe(WallRecord item) {
			build(item);
			return builder;
		}
		
		/**
		 * Produces "<login> <action text>"; subclasses call this first, then append a space and a
		 * title span.
		 */
		protected void build(WallRecord item) {
			builder.clear();
			SpanHelper.addLoginSpan(activity.getActivity(), builder, item.getUser().getLogin());
			builder.append(SPACE);
			builder.append(activity.getActivity().getString(resId));
		}

	}
	
	/**
	 * Adds nothing to its parent; every subclass opens the comment screen for the record on click.
	 */
	private abstract class CommentContentDescriptor extends TwoPartsContentDescriptor {
		public CommentContentDescriptor(Action action, int stringResId, IThumbnailLoader thumbnailLoader) {
			super(action, stringResId, thumbnailLoader);
		}
	}
	
	private class CommentPhotoDescriptor extends CommentContentDescriptor {

		public CommentPhotoDescriptor() {
			super(Action.COMMENT_PHOTO, R.string.Profile_commentPhoto, new PhotoThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateComment(item);
		}

	}
	
	private class CommentVideoDescriptor extends CommentContentDescriptor {

		public CommentVideoDescriptor() {
			super(Action.COMMENT_VIDEO, R.string.Profile_commentVideo, new VideoThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateComment(item);
		}

	}

	private class CommentArticleDescriptor extends CommentContentDescriptor {

		public CommentArticleDescriptor() {
			super(Action.COMMENT_ARTICLE, R.string.Profile_commentArticle, new ArticleThumbnailLoader());
		}

		/**
		 * Appends the article title after the base text, giving "<login> <text> <title>".
		 */
		protected void build(WallRecord item) {
			super.build(item);
			builder.append(SPACE);
			SpanHelper.addArticleSpan(activity.getActivity(), builder,item.getArticle().getTitle());
		}
	
		public void handleOnItemClick(WallRecord item) {
			navigateComment(item);
		}

	}
	
	private class CommentMessageDescriptor extends CommentContentDescriptor {

		public CommentMessageDescriptor() {
			// Comments on a message show the commenting user's picture.
			super(Action.COMMENT_MESSAGE, R.string.Profile_commentMessage, new UserThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateComment(item);
		}

	}
	
	private class NewPhotoDescriptor extends TwoPartsContentDescriptor {

		public NewPhotoDescriptor() {
			super(Action.NEW_PHOTO, R.string.Profile_addedNewPhoto,
					new PhotoThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigatePhoto(item, true);
		}

	}

	private class NewVideoDescriptor extends TwoPartsContentDescriptor {

		public NewVideoDescriptor() {
			super(Action.NEW_VIDEO, R.string.Profile_addedNewVideo, new VideoThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateVideo(item);
		}

	}
	
	private class NewMessageDescriptor extends TwoPartsContentDescriptor {

		public NewMessageDescriptor() {
			super(Action.NEW_MESSAGE, R.string.Profile_addedNewMessage, new UserThumbnailLoader());
		}

		/**
		 * A click on a new message does nothing.
		 */
		public void handleOnItemClick(WallRecord item) {}

	}
	/**
	 * For additional information see EventDescriptor  
	 */
	private abstract class RateEventDescriptor extends TwoPartsContentDescriptor {

		public RateEventDescriptor(Action action, int stringResId, IThumbnailLoader thumbnailLoader) {
			super(action, stringResId, thumbnailLoader);
		}
		
	}
	
	private class RateArticleDescriptor extends RateEventDescriptor {

		public RateArticleDescriptor() {
			super(Action.RATE_ARTICLE, R.string.Profile_ratedArticle, new ArticleThumbnailLoader());
		}

		protected void build(WallRecord item) {
			super.build(item);
			builder.append(SPACE);
			SpanHelper.addArticleSpan(activity.getActivity(), builder, item.getArticle().getTitle());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateArticle(item);
		}

	}
	
	private class RatePhotoDescriptor extends RateEventDescriptor {

		public RatePhotoDescriptor() {
			super(Action.RATE_PHOTO, R.string.Profile_ratedPhoto, new PhotoThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {
			navigatePhoto(item, false);
		}
	}
	
	private class RateVideoDescriptor extends RateEventDescriptor {

		public RateVideoDescriptor() {
			super(Action.RATE_VIDEO, R.string.Profile_ratedVideo, new VideoThumbnailLoader());
		}

		protected void build(WallRecord item) {
			super.build(item);
			builder.append(SPACE);
			// The video title is appended with the same article span style.
			SpanHelper.addArticleSpan(activity.getActivity(), builder,	item.getVideo().getTitle());
		}

		public void handleOnItemClick(WallRecord item) {
			navigateVideo(item);
		}
	}
	
	private class JoinEventDescriptor extends TwoPartsContentDescriptor {

		public JoinEventDescriptor() {
			super(Action.JOINED, R.string.Profile_joined, new UserThumbnailLoader());
		}

		public void handleOnItemClick(WallRecord item) {}

	}
	
	/**
	 * Extends EventDescriptor directly, so it supplies describe, loadThumbnail and initView itself
	 * and names both users.
	 */
	private class FollowEventDescriptor extends EventDescriptor {

		public FollowEventDescriptor() {
			super(Action.FOLLOW_USER);
		}

		/**
		 * Builds "<follower> <followed text> <owner>", with both logins as login spans and not
		 * through build.
		 */
		public CharSequence describe(WallRecord item) {
			builder.clear();
			SpanHelper.addLoginSpan(activity.getActivity(), builder, item.getUser().getLogin());
			builder.append(" ");
			builder.append(activity.getActivity().getString(R.string.Profile_followed));
			builder.append(" ");
			SpanHelper.addLoginSpan(activity.getActivity(), builder, item.getOwner().getLogin());
			return builder;
		}

		public void loadThumbnail(ImageView image, WallRecord item) {
			// The cast requires the application credentials to be a UserCredentials; e.g. when
			// user A follows B and A is signed in, B's picture loads, and anyone else sees A's.
			UserCredentials credentials = (UserCredentials) MotorsportApplication.get().getCredentials();
			String imageUrl = ImageSizeHelper.getImageUrl((item.getUser().getLogin().equals(credentials.getLogin()) 
				? item.getOwner() // if current login user match with user record then his partner should be rendered
				: item.getUser()).getUser_pic(), IMAGE_SIZE_NAME);
			// Uses the application-wide image loader rather than the one given to the constructor.
			MotorsportApplication.get().getImageLoader().load(imageUrl, image);
		}

		public void initView(WallRecordHolder holder, WallRecord item) {
			loadThumbnail(holder.getImage(), item);
		}

		public void handleOnItemClick(WallRecord item) {}

	}
	
	/**
	 * Lets each descriptor choose which image of the record becomes its thumbnail.
	 */
	private interface IThumbnailLoader{
		void loadThumbnail(ImageView imageView, WallRecord item);
	}
	
	private abstract class ThumbnailLoader implements IThumbnailLoader {
		
		/**
		 * The subclass picks the raw URL, which is then sized with "s4" through ImageSizeHelper
		 * and loaded by the constructor's imageLoader.
		 */
		public void loadThumbnail(ImageView imageView, WallRecord item){
			String imageurl = ImageSizeHelper.getImageUrl(getImageUrl(item), IMAGE_SIZE_NAME);
			imageLoader.load(imageurl, imageView);
		}
		
		protected abstract String getImageUrl(WallRecord item);
		
	}
	
	private class UserThumbnailLoader extends ThumbnailLoader{
		
		/**
		 * Uses the acting user's picture, so new messages, joins and message comments all show the
		 * author.
		 */
		protected String getImageUrl(WallRecord item) {
			return item.getUser().getUser_pic();
		}
		
	}
	
	private class PhotoThumbnailLoader extends ThumbnailLoader{

		protected String getImageUrl(WallRecord item) {
			return item.getPhoto().getPhoto();
		}
		
	}
	
	private class VideoThumbnailLoader extends ThumbnailLoader{

		protected String getImageUrl(WallRecord item) {
			// Videos use their main thumbnail image, not a frame of the video.
			return item.getVideo().getMain_thumb();
		}
		
	}
	
	private class ArticleThumbnailLoader extends ThumbnailLoader {

		protected String getImageUrl(WallRecord item) {
			return item.getArticle().getMain_photo();
		}
		
	}
}
