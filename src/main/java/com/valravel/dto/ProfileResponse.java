/*
 * Pairs the status flag with the user's Profile.
 */
package com.valravel.dto;

/**
 * Wraps the logged-in user's profile.
 */
public class ProfileResponse implements IStatusResponse {
	private Boolean status;
	/**
	 * Null until setProfile is called.
	 */
	private Profile profile;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
