package com.valravel.ui.tools;

import com.valravel.dto.Photo;

public class ShareHelper {
	private static final String SHARE_DOMAIN = "http://www.share-site.example/";
	private static final String NEWS = "/news/";
	private static final String USER_PHOTO = "/photo/user-uploads/";
	private static final String GALLERY_PHOTO = "/photo/main-gallery/";
	private static final String USER_VIDEO = "/video/user-uploads/";
	private static final String GALLERY_VIDEO = "/video/main-gallery/";

	public static String buildArticleUrl(String series, String alias, String lang) {
		return SHARE_DOMAIN + series + NEWS + alias + "?lang=" + lang;
	}
	
	/**
	 * @param isUserUpload - true if photos is uploaded by user
	 */
	public static String buildPhotoUrl(Photo photo, String lang, boolean isUserUpload) {
		StringBuilder urlBuilder = new StringBuilder(SHARE_DOMAIN);
		// Uses the photo's first series, which must exist; an empty list throws.
		urlBuilder.append(photo.getSeries().get(0).getAlias());
		urlBuilder.append(isUserUpload ? USER_PHOTO : GALLERY_PHOTO);
		urlBuilder.append(photo.getAlias());
		urlBuilder.append("?lang=" + lang);
		return urlBuilder.toString();
	}
	
	/**
	 * @param isUserUpload - true if video is uploaded by user
	 */
	public static String buildVideoUrl(String series, String videoAlias, String lang, boolean isUserUpload) {
		// Same layout as photos, with series given directly: "f1", "lap", "en", true gives
		// ".../f1/video/user-uploads/lap?lang=en".
		StringBuilder urlBuilder = new StringBuilder(SHARE_DOMAIN);
		urlBuilder.append(series);
		urlBuilder.append(isUserUpload ? USER_VIDEO : GALLERY_VIDEO);
		urlBuilder.append(videoAlias);
		urlBuilder.append("?lang=" + lang);
		return urlBuilder.toString();
	}
}
