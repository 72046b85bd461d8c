/*
 * Serializable bean describing a comment with its poster, text, and spam and deletion flags. Here
 * frmt_dt_posted is a Date, whereas ArticleComment keeps a field of that name as a String.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.util.Date;

public class CommentDetails  implements Serializable {
	private Integer publisher_id;
	private String login;
	private String comment;
	private Date frmt_dt_posted;
	/**
	 * Boolean objects allow three states: true, false, or null when unset. Unboxing an unset flag
	 * throws NullPointerException.
	 */
	private Boolean is_spam;
	private Boolean is_deleted;
	public Integer getPublisher_id() {
		return publisher_id;
	}
	public void setPublisher_id(Integer publisher_id) {
		this.publisher_id = publisher_id;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Date getFrmt_dt_posted() {
		return frmt_dt_posted;
	}
	public void setFrmt_dt_posted(Date frmt_dt_posted) {
		this.frmt_dt_posted = frmt_dt_posted;
	}
	public Boolean getIs_spam() {
		return is_spam;
	}
	public void setIs_spam(Boolean is_spam) {
		this.is_spam = is_spam;
	}
	public Boolean getIs_deleted() {
		return is_deleted;
	}
	public void setIs_deleted(Boolean is_deleted) {
		this.is_deleted = is_deleted;
	}
}
