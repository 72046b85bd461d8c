/*
 * Holds one wall event as plain fields, plus a nested Article type for the article it may point
 * to. Only user_activity_id takes part in equals and hashCode, so two copies of the same event,
 * say from overlapping pages, compare equal and hash alike in a List or HashSet. Because the class
 * is Serializable, every object it holds must be serializable too, including the lists inside the
 * nested Article.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One event of a user's wall. user_activity_type_id is an IProfileService.Action ordinal; which of
 * photo, video and article is present, and which comment id, depends on that type. owner is the
 * other user of a follow event.
 */
public class WallRecord implements Serializable {
	private Integer user_activity_id;
	/**
	 * Null until set. The matching Action is found by ordinal, so reordering that enum changes
	 * what the stored numbers mean.
	 */
	private Integer user_activity_type_id;
	private Date dt_event;
	private Integer comment_type;
	private Integer article_comment_id;
	private Integer photo_comment_id;
	private Integer video_comment_id;
	private Integer article_id;
	private User user;
	private User owner;
	private Photo photo;
	private Video video;
	private Article article;

	public Integer getUser_activity_id() {
		return user_activity_id;
	}
	public void setUser_activity_id(Integer user_activity_id) {
		this.user_activity_id = user_activity_id;
	}
	public Integer getUser_activity_type_id() {
		return user_activity_type_id;
	}
	public void setUser_activity_type_id(Integer user_activity_type_id) {
		this.user_activity_type_id = user_activity_type_id;
	}
	public Date getDt_event() {
		return dt_event;
	}
	public void setDt_event(Date dt_event) {
		this.dt_event = dt_event;
	}
	public Integer getComment_type() {
		return comment_type;
	}
	public void setComment_type(Integer comment_type) {
		this.comment_type = comment_type;
	}
	public Integer getArticle_comment_id() {
		return article_comment_id;
	}
	public void setArticle_comment_id(Integer article_comment_id) {
		this.article_comment_id = article_comment_id;
	}
	public Integer getPhoto_comment_id() {
		return photo_comment_id;
	}
	public void setPhoto_comment_id(Integer photo_comment_id) {
		this.photo_comment_id = photo_comment_id;
	}
	public Integer getVideo_comment_id() {
		return video_comment_id;
	}
	public void setVideo_comment_id(Integer video_comment_id) {
		this.video_comment_id = video_comment_id;
	}
	public Integer getArticle_id() {
		return article_id;
	}
	public void setArticle_id(Integer article_id) {
		this.article_id = article_id;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public User getOwner() {
		return owner;
	}
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public Photo getPhoto() {
		return photo;
	}
	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
	public Video getVideo() {
		return video;
	}
	public void setVideo(Video video) {
		this.video = video;
	}
	public Article getArticle() {
		return article;
	}
	public void setArticle(Article article) {
		this.article = article;
	}

	/**
	 * Identity is user_activity_id alone, so it must be set before comparing or a
	 * NullPointerException follows.
	 */
	@Override
	public boolean equals(Object obj) {
		// Integer.equals gives false for a null id on the other side, so only a null id on this
		// side throws. instanceof also lets a subclass record with the same id match.
		return (obj != null && obj instanceof WallRecord) &&
				this.user_activity_id.equals(((WallRecord)obj).getUser_activity_id());
	}

	@Override
	public int hashCode() {
		// Integer.hashCode is the value itself, so id 42 hashes to 42, in step with equals.
		return user_activity_id.hashCode();
	}

	/**
	 * The article a wall record refers to. Unlike com.valravel.dto.Article it names its series in
	 * race_types.
	 */
	public static class Article implements Serializable {
		/**
		 * Alias of the article itself; its series aliases come in race_types.
		 */
		private String alias;
		private String title;
		private String main_photo;
		/**
		 * Must be a serializable List, such as ArrayList, or serializing the record fails.
		 */
		private List<EmbededSeries> race_types;

		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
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
		public List<EmbededSeries> getRace_types() {
			return race_types;
		}
		public void setRace_types(List<EmbededSeries> race_types) {
			this.race_types = race_types;
		}
	}
}
