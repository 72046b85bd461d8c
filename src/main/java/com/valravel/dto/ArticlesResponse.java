/*
 * Status plus two lists of Article, featured and headlines, which the setters replace.
 */
package com.valravel.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The series' featured articles and one page of its headlines. Both lists start empty.
 */
public class ArticlesResponse implements IStatusResponse {
	private Boolean status;
	/**
	 * Starting empty means the getter returns an empty list until a setter runs; setFeatured(null)
	 * still stores null.
	 */
	private List<Article> featured = new ArrayList<Article>();
	private List<Article> headlines = new ArrayList<Article>();

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public List<Article> getFeatured() {
		return featured;
	}
	public void setFeatured(List<Article> featured) {
		this.featured = featured;
	}
	public List<Article> getHeadlines() {
		return headlines;
	}
	public void setHeadlines(List<Article> headlines) {
		this.headlines = headlines;
	}
}
