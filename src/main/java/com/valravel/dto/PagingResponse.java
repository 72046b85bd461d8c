/*
 * Generic mutable implementation of the paging contract, which the concrete response classes
 * extend to fix the item type.
 */
package com.valravel.dto;

import java.util.ArrayList;
import java.util.List;

public class PagingResponse<ConcreteDtoClass> implements IPagingResponse<ConcreteDtoClass>{
	private Boolean status;
	/**
	 * A fresh instance reads as an empty page: count 0 and an empty list, with status null.
	 * total_count is never derived from items.size().
	 */
	private Integer  total_count=new Integer(0);
	private List<ConcreteDtoClass> items=new ArrayList<ConcreteDtoClass>();
		
	public Boolean getStatus() {
		return status;
	}
	public void setStatus(Boolean status) {
		this.status = status;
	}
	public Integer getTotal_count() {
		return total_count;
	}
	public void setTotal_count(Integer total_count) {
		this.total_count = total_count;
	}	
	public List<ConcreteDtoClass> getItems() {
		return items;
	}
	public void setItems(List<ConcreteDtoClass> items) {
		this.items = items;
	}
}
