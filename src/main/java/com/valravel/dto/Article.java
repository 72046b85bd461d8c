/*
 * Carries one article's data as a serializable bean whose identity is article_id alone. equals and
 * hashCode look only at the id, so two instances with the same id but different titles count as
 * one in sets and maps. isFeatured turns the string flag into a boolean.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class Article implements Serializable {
	private Integer article_id;
	private String title;
	private String main_photo;
	private String preview;
	private String is_featured;
	private String alias;
	private List<EmbededSeries> series;
	private Date dt_published;
	
	public Integer getArticle_id() {
		return article_id;
	}
	public void setArticle_id(Integer article_id) {
		this.article_id = article_id;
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
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getIs_featured() {
		return is_featured;
	}
	
	/**
	 * Only the exact string "1" counts as featured; null, "0", "true" or " 1" all give false.
	 */
	public boolean isFeatured(){
		return (is_featured != null && "1".equals(is_featured));
	}
	
	public void setIs_featured(String is_featured) {
		this.is_featured = is_featured;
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
	public Date getDt_published() {
		return dt_published;
	}
	public void setDt_published(Date dt_published) {
		this.dt_published = dt_published;
	}
	
	@Override 
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof Article) &&
				this.article_id.equals(((Article)obj).getArticle_id()); 
	}

	/**
	 * Hashes only the id, which matches equals; a null id gives 0.
	 */
	@Override
	public int hashCode() {
		return article_id == null ? 0 : article_id.hashCode();
	}
	
	@Override
	public String toString() {
			// MessageFormat formats the number with locale grouping, so id 1234 with title "Alps"
			// gives "#1,234 Alps" in an English locale.
			return MessageFormat.format("#{0} {1}",
					article_id.intValue(),
					title); 
	}
	
}
