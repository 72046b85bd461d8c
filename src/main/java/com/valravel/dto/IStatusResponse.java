/*
 * Contract for any response that exposes a nullable Boolean status.
 */
package com.valravel.dto;

public interface IStatusResponse {
	public Boolean getStatus();
}
