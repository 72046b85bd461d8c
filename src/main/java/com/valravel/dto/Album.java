package com.valravel.dto;

import java.io.Serializable;

/**
 * Serializable data object for one album of user photos; album is the cover image URL.
 */
public class Album implements Serializable {
	private Integer album_id;
	private String title;
	private String album;
	private Integer photos_count;

	public Integer getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(Integer album_id) {
		this.album_id = album_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public Integer getPhotos_count() {
		return photos_count;
	}
	public void setPhotos_count(Integer photos_count) {
		this.photos_count = photos_count;
	}

	/**
	 * Identity is album_id alone, so it must be set before comparing or a NullPointerException
	 * follows.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof Album) &&
				this.album_id.equals(((Album)obj).getAlbum_id());
	}

	@Override
	public int hashCode() {
		return album_id.hashCode();
	}
}
