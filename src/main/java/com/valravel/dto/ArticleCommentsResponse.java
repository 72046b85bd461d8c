/*
 * Binds the generic paging response to ArticleComment items and adds nothing else.
 */
package com.valravel.dto;

public class ArticleCommentsResponse extends PagingResponse<ArticleComment> {

}
