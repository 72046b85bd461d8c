package com.valravel.dto;

/**
 * Answer to a login: the session token on success, the server's message on failure.
 */
public class LoginResponse implements IStatusResponse {
	private Boolean status;
	private String token;
	private String message;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
