package com.valravel.dto;

/**
 * Page of Video items with status and total count; adds no members.
 */
public class VideosResponse extends PagingResponse<Video> {

}
