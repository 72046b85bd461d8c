/*
 * Pairs the status flag with the details of a single comment.
 */
package com.valravel.dto;

/**
 * items holds one comment object, not a list.
 */
public class CommentDetailsResponse implements IStatusResponse {
	private Boolean status;
	/**
	 * Null until setItems is called.
	 */
	private CommentDetails items;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public CommentDetails getItems() {
		return items;
	}
	public void setItems(CommentDetails items) {
		this.items = items;
	}
}
