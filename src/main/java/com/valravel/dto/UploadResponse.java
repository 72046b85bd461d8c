package com.valravel.dto;

/**
 * Answer to a photo upload: status only.
 */
public class UploadResponse implements IStatusResponse {
	private Boolean status;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
}
