/*
 * Pairs the status flag with a single Video.
 */
package com.valravel.dto;

/**
 * Wraps one video's details.
 */
public class VideoDetailsResponse implements IStatusResponse {
	private Boolean status;
	/**
	 * One object, not a page, and null until set.
	 */
	private Video video;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public Video getVideo() {
		return video;
	}
	public void setVideo(Video video) {
		this.video = video;
	}
}
