/*
 * Pairs the status flag with one ArticleDetails, and both stay null until set.
 */
package com.valravel.dto;

/**
 * Wraps the body and header of one article.
 */
public class ArticleDetailsResponse implements IStatusResponse {
	private Boolean status;
	/**
	 * A single article object, not a list.
	 */
	private ArticleDetails article;

	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public ArticleDetails getArticle() {
		return article;
	}
	public void setArticle(ArticleDetails article) {
		this.article = article;
	}
}
