/*
 * REST contract under /comments with one call that loads a comment's details. commentId is placed
 * in the path, and type travels as a parameter named "type".
 */
package com.valravel.service;

import com.valravel.dto.CommentDetailsResponse;

import org.json.rest.client.Mode;
import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/comments")
public interface ICommentService {

	@RestMethod(mode = Mode.METHOD_SLASH_PARAMETER_SLASH_PARAMETERS, path = "/detail")
	public CommentDetailsResponse getDetails(@RestParam(name = "commentId", useInPath = true) Integer commentId,
			@RestParam(name = "type") Integer type);

}
