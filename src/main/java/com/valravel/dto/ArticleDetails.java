/*
 * Holds one article's fields exactly as they are set, with no checks. It is Serializable, which
 * its Date and String fields allow without extra work.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Header and HTML body of one article, as the details call returns them.
 */
public class ArticleDetails implements Serializable {
	private String title;
	private String main_photo;
	/**
	 * Already a Date here; turning the server's text into it happens outside this class.
	 */
	private Date frmt_dt_published;
	private String body;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMain_photo() {
		return main_photo;
	}
	public void setMain_photo(String main_photo) {
		this.main_photo = main_photo;
	}
	public Date getFrmt_dt_published() {
		return frmt_dt_published;
	}
	public void setFrmt_dt_published(Date frmt_dt_published) {
		this.frmt_dt_published = frmt_dt_published;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
}
