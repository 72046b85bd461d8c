package com.valravel.ui.tools;

/**
 * Image URLs carry the token SIZE as their last folder, e.g. {API}/images/SIZE/a.png; the token is
 * replaced by a size name (s1 to s5) to ask the server for that size.
 */
public class ImageSizeHelper {
	private static final String SIZE_TOKEN = "/SIZE/";

	/**
	 * Puts the size name in place of the token. Null stays null.
	 */
	public static String getImageUrl(String url, String sizeName) {
		if (url == null) {
			return null;
		}
		return url.replace(SIZE_TOKEN, "/" + sizeName + "/");
	}

	/**
	 * Turns a raw URL into the token form by inserting SIZE/ before its last path segment. Null
	 * and a URL that already holds the token pass unchanged.
	 */
	public static String injectImageSizeToken(String url) {
		if (url == null || url.contains(SIZE_TOKEN)) {
			return url;
		}
		int nameStart = url.lastIndexOf('/') + 1;
		return url.substring(0, nameStart) + "SIZE/" + url.substring(nameStart);
	}
}
