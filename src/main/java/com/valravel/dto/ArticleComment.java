/*
 * Holds one comment on an article as a mutable bean: who posted it, its place in the listing and a
 * nested like/unlike tally. It defines no equals or hashCode, so two instances with the same
 * article_comment_id stay distinct in sets and maps. Unlike Article, it is not Serializable.
 */
package com.valravel.dto;

import java.util.Date;

public class ArticleComment {

	private Integer article_comment_id;
	private Integer parent_id;
	private Integer publisher_id;
	private String comment;
	private Date dt_posted;
	private Integer comment_order;
	/**
	 * A String kept apart from the Date in dt_posted; nothing here derives one from the other, so
	 * each is set on its own.
	 */
	private String frmt_dt_posted;
	private String login;
	private String user_pic;
	/**
	 * Null until setRating is called, so callers check it before reading the counts.
	 */
	private CommentRating rating;

	public Integer getArticle_comment_id() {
		return article_comment_id;
	}

	public void setArticle_comment_id(Integer article_comment_id) {
		this.article_comment_id = article_comment_id;
	}

	public Integer getParent_id() {
		return parent_id;
	}

	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(Integer publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDt_posted() {
		return dt_posted;
	}

	public void setDt_posted(Date dt_posted) {
		this.dt_posted = dt_posted;
	}

	public Integer getComment_order() {
		return comment_order;
	}

	public void setComment_order(Integer comment_order) {
		this.comment_order = comment_order;
	}

	public String getFrmt_dt_posted() {
		return frmt_dt_posted;
	}

	public void setFrmt_dt_posted(String frmt_dt_posted) {
		this.frmt_dt_posted = frmt_dt_posted;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public CommentRating getRating() {
		return rating;
	}

	public void setRating(CommentRating rating) {
		this.rating = rating;
	}



	/**
	 * Static nested, so it can be built without an ArticleComment. Both counts are Integer and
	 * start as null rather than zero.
	 */
	public static class CommentRating {
		private Integer like;
		private Integer unlike;
		
		
		
		public Integer getUnlike() {
			return unlike;
		}
		public void setUnlike(Integer unlike) {
			this.unlike = unlike;
		}
		public Integer getLike() {
			return like;
		}
		public void setLike(Integer like) {
			this.like = like;
		}		
	}	
}
