/*
 * Binds the generic paging response to Series items and adds nothing else.
 */
package com.valravel.dto;

public class SeriesResponse extends PagingResponse<Series> {

}
