package com.valravel.dto;

/**
 * Latest app version name the server offers for the platform asked.
 */
public class AppVersionResponse implements IStatusResponse {
	private Boolean status;
	private String app_version;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
}
