package com.valravel.dto;

/**
 * Page of Photo items with status and total count; adds no members.
 */
public class PhotoResponse extends PagingResponse<Photo> {

}
