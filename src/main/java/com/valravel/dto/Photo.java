package com.valravel.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable data object for one photo. race_type is the series alias that wall records send
 * in place of the series list.
 */
public class Photo implements Serializable {
	private Integer photo_id;
	private String photo;
	private String title;
	private String alias;
	private List<EmbededSeries> series;
	private String race_type;

	public Integer getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(Integer photo_id) {
		this.photo_id = photo_id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public List<EmbededSeries> getSeries() {
		return series;
	}
	public void setSeries(List<EmbededSeries> series) {
		this.series = series;
	}
	public String getRace_type() {
		return race_type;
	}
	public void setRace_type(String race_type) {
		this.race_type = race_type;
	}

	/**
	 * Identity is photo_id alone, so it must be set before comparing or a NullPointerException
	 * follows.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof Photo) &&
				this.photo_id.equals(((Photo)obj).getPhoto_id());
	}

	@Override
	public int hashCode() {
		return photo_id.hashCode();
	}
}
