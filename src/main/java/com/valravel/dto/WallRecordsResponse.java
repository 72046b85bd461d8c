/*
 * Binds the generic paging response to WallRecord items and adds nothing else.
 */
package com.valravel.dto;

public class WallRecordsResponse  extends PagingResponse<WallRecord>{

}
