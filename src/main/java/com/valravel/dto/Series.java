/*
 * Serializable bean for a series keyed by race_type_id. equals and hashCode use only that id,
 * while compareTo orders by title, so two series with different ids but the same title compare as
 * 0 yet are not equal.
 */
package com.valravel.dto;

import java.io.Serializable;
import java.text.MessageFormat;

public class Series implements Comparable, Serializable{
	private Integer race_type_id;
	private String alias;
	private String title;
	
	
	public Series(){		
	}
	
	public Series(int race_type_id, String alias, String title){
		this();
		setRace_type_id(race_type_id);
		setAlias(alias);
		setTitle(title);	
	}
		
	public Integer getRace_type_id() {
		return race_type_id;
	}
	public void setRace_type_id(Integer race_type_id) {
		this.race_type_id = race_type_id;
	}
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
	
	@Override 
	public int hashCode() {
		return race_type_id.hashCode();
	}
	@Override 
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof Series) &&
				this.getRace_type_id().equals(((Series)obj).getRace_type_id()); 
	}
	
	@Override 
	public int compareTo(Object obj) {
		// The raw Comparable parameter is cast, so comparing against a non-Series throws
		// ClassCastException.
		return this.title.compareTo(((Series)obj).getTitle());
	}
	
	@Override
	public String toString() {
		// For id 7, alias "a" and title "B" this gives "id=7, alias=a, title=B".
		return MessageFormat.format("id={0}, alias={1}, title={2}",
				race_type_id,
				alias,
				title);
	
	}	
}
