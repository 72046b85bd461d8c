/*
 * Binds the generic paging response to User items and adds nothing else.
 */
package com.valravel.dto;

public class UsersResponse extends PagingResponse<User>{

}
