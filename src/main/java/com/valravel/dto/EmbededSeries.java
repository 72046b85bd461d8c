package com.valravel.dto;

import java.io.Serializable;

/**
 * Series reference embedded in an article or a photo; only its alias is kept.
 */
public class EmbededSeries implements Serializable {
	private String alias;

	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
