package com.valravel.dto;

/**
 * Answer to a logout: status, and the server's message on failure.
 */
public class LogoutResponse implements IStatusResponse {
	private Boolean status;
	private String message;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
