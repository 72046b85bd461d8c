package com.valravel.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's albums, under the key albums. The list starts empty.
 */
public class AlbumsResponse implements IStatusResponse {
	private Boolean status;
	private List<Album> albums = new ArrayList<Album>();

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public List<Album> getAlbums() {
		return albums;
	}
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}
}
