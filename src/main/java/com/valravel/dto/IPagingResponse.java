/*
 * Adds a total count and a typed item list to the status contract.
 */
package com.valravel.dto;

import java.util.List;

public interface IPagingResponse<ConcreteDtoClass> extends IStatusResponse{
	public Integer getTotal_count();
	public List<ConcreteDtoClass> getItems();
}
