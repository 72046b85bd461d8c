/*
 * Serializable bean for one video with its metadata, view count, user and thumbnail details. Its
 * identity is video_id alone, so equals and hashCode ignore every other field. It nests two
 * serializable holder types, User and Thumb, which are set and read through the outer getters.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.util.Date;

public class Video implements Serializable {
	private Integer video_id;
	private String alias;
	private Integer race_type_id;
	private String title;
	private String main_thumb;
	private String description;
	private String frm_duration;
	private Integer views_count;
	/**
	 * A Date like dt_published, not a preformatted string; nothing here sets one from the other.
	 */
	private Date frmt_dt_published;
	private Date dt_published;
	/**
	 * Kept apart from user.user_id, and no code here keeps the two in step, so each is set on its
	 * own.
	 */
	private Integer user_id;
	private Thumb video_thumbs;
	private String location;
	/**
	 * A plain String here, whereas Article holds a list of series objects.
	 */
	private String series;
	private String mlocation;
	/**
	 * Inside Video the simple name User resolves to the nested Video.User class declared below,
	 * not to any other User type in the package.
	 */
	private User user;
	/**
	 * These flags are raw strings with no boolean helper like Article.isFeatured, so callers
	 * compare the values themselves.
	 */
	private String is_stuff;
	private String is_external;
	private String external_source;


	public Integer getVideo_id() {
		return video_id;
	}
	public void setVideo_id(Integer video_id) {
		this.video_id = video_id;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Integer getRace_type_id() {
		return race_type_id;
	}
	public void setRace_type_id(Integer race_type_id) {
		this.race_type_id = race_type_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMain_thumb() {
		return main_thumb;
	}
	public void setMain_thumb(String main_thumb) {
		this.main_thumb = main_thumb;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFrm_duration() {
		return frm_duration;
	}
	public void setFrm_duration(String frm_duration) {
		this.frm_duration = frm_duration;
	}
	public Integer getViews_count() {
		return views_count;
	}
	public void setViews_count(Integer views_count) {
		this.views_count = views_count;
	}
	public Date getFrmt_dt_published() {
		return frmt_dt_published;
	}
	public void setFrmt_dt_published(Date frmt_dt_published) {
		this.frmt_dt_published = frmt_dt_published;
	}
	public Date getDt_published() {
		return dt_published;
	}
	public void setDt_published(Date dt_published) {
		this.dt_published = dt_published;
	}
	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public Thumb getVideo_thumbs() {
		return video_thumbs;
	}
	public void setVideo_thumbs(Thumb video_thumbs) {
		this.video_thumbs = video_thumbs;
	}
	
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getMlocation() {
		return mlocation;
	}
	public void setMlocation(String mlocation) {
		this.mlocation = mlocation;
	}	
	
	public String getIs_stuff() {
		return is_stuff;
	}
	public void setIs_stuff(String is_stuff) {
		this.is_stuff = is_stuff;
	}
	
	
	
	public String getIs_external() {
		return is_external;
	}
	public void setIs_external(String is_external) {
		this.is_external = is_external;
	}
	public String getExternal_source() {
		return external_source;
	}
	public void setExternal_source(String external_source) {
		this.external_source = external_source;
	}

	@Override
	public boolean equals(Object obj) {
		// Two Video objects with the same id are equal even if their title, views or thumbs
		// differ.
		return (obj != null && obj instanceof Video)
				&& this.video_id
						.equals(((Video) obj).getVideo_id());
	}

	@Override
	public int hashCode() {
		return video_id == null ? 0 : video_id.hashCode();
	}



	/**
	 * Static nested, so it is built on its own and attached with setUser. It holds only an id and
	 * a login.
	 */
	public static class  User implements Serializable {
		private Integer user_id;
		private String login;
		public Integer getUser_id() {
			return user_id;
		}
		public void setUser_id(Integer user_id) {
			this.user_id = user_id;
		}
		public String getLogin() {
			return login;
		}
		public void setLogin(String login) {
			this.login = login;
		}

		
		
		
	}
	
	/**
	 * Carries its own video_id, separate from the outer Video's id, and nothing here makes the two
	 * match.
	 */
	public static class Thumb implements Serializable {
		private Integer video_id;
		private String path;
		/**
		 * Held as one String rather than a list, so any splitting is left to callers.
		 */
		private String ids;
		
		private String first;

		public Integer getVideo_id() {
			return video_id;
		}

		public void setVideo_id(Integer video_id) {
			this.video_id = video_id;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getIds() {
			return ids;
		}

		public void setIds(String ids) {
			this.ids = ids;
		}

		public String getFirst() {
			return first;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		
		
		
		
	}
}
