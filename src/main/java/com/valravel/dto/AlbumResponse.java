package com.valravel.dto;

/**
 * Answer to creating or deleting an album or setting its cover: status only.
 */
public class AlbumResponse implements IStatusResponse {
	private Boolean status;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
}
