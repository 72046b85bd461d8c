/*
 * REST contract under /articles for browsing lists, loading one article, reading its comments and
 * posting a comment. Annotations from org.json.rest.client give each call its path, URL mode and
 * parameter names, and ServerServiceFactory turns the interface into a client through RestInvoker.
 */
package com.valravel.service;

import com.valravel.dto.AddCommentResponse;
import com.valravel.dto.ArticleCommentsResponse;
import com.valravel.dto.ArticleDetailsResponse;
import com.valravel.dto.ArticlesResponse;

import org.json.rest.client.Mode;
import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/articles")
public interface IArticlesService {

	/**
	 * raceType is marked useInPath and has no name. The other seven arguments go out under the
	 * short names p, lang, y, t, c, s and q; AppArticleService passes null for y, t, c and s.
	 */
	@RestMethod(mode = Mode.METHOD_SLASH_PARAMETER, path = "/browse")
	public ArticlesResponse browse(@RestParam(useInPath = true) String raceType, @RestParam(name = "p") Integer page,
			@RestParam(name = "lang") String lang, @RestParam(name = "y") Integer year,
			@RestParam(name = "t") Integer type, @RestParam(name = "c") String category,
			@RestParam(name = "s") String sort, @RestParam(name = "q") String query);

	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS)
	public ArticleDetailsResponse detail(@RestParam(useInPath = true) Integer articleId,
			@RestParam(name = "lang") String lang);

	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS, path = "/comments")
	public ArticleCommentsResponse comments(@RestParam(useInPath = true) Integer articleId);

	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS, path = "/add-comments")
	public AddCommentResponse addComment(@RestParam(name = "articleId", useInPath = true) Integer articleId,
			@RestParam(name = "comment") String comment, @RestParam(name = "parentId") Integer parentId);

}
