/*
 * Plain holder for the logged-in user's profile: each getter returns what its setter stored,
 * unchecked. Unlike User it is not Serializable, so it can't go into a Bundle through
 * putSerializable.
 */
package com.valravel.dto;

/**
 * The logged-in user's profile. The counters are Strings because the screen passes them straight
 * to TextView.setText, which would read an Integer as a resource id.
 */
public class Profile {
	/**
	 * An Integer, unlike the counters below, and null until set.
	 */
	private Integer user_id;
	private String login;
	private String user_name;
	/**
	 * A picture URL, as in User.
	 */
	private String user_pic;
	private String mood;
	private String email;
	/**
	 * Kept as free text, with no values checked here.
	 */
	private String user_type;
	/**
	 * Counts kept as text are never checked to be numbers. Code that needs a number must parse
	 * them, and Integer.parseInt throws NumberFormatException on null or non-numeric text.
	 */
	private String followers_count;
	private String following_count;
	private String albums_count;
	private String photos_count;
	private String videos_count;

	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getFollowers_count() {
		return followers_count;
	}
	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}
	public String getFollowing_count() {
		return following_count;
	}
	public void setFollowing_count(String following_count) {
		this.following_count = following_count;
	}
	public String getAlbums_count() {
		return albums_count;
	}
	public void setAlbums_count(String albums_count) {
		this.albums_count = albums_count;
	}
	public String getPhotos_count() {
		return photos_count;
	}
	public void setPhotos_count(String photos_count) {
		this.photos_count = photos_count;
	}
	public String getVideos_count() {
		return videos_count;
	}
	public void setVideos_count(String videos_count) {
		this.videos_count = videos_count;
	}
}
