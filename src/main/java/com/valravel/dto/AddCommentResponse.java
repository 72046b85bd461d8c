package com.valravel.dto;

/**
 * Answer to adding a comment to an article or a photo: status only.
 */
public class AddCommentResponse implements IStatusResponse {
	private Boolean status;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
}
