/*
 * Serves article lists by calling the articles REST browse endpoint and taking one part of its
 * response: featured articles come from page 1, and headlines come from the requested page. Year,
 * type, category and sort are always passed as null.
 */
package com.valravel.service;

import com.valravel.dto.Article;
import com.valravel.dto.ArticlesResponse;

import java.util.List;

public class AppArticleService implements IAppArticleService {

	private IArticlesService service;

	public AppArticleService(IArticlesService service) {
		this.service = service;
	}

	@Override
	public List<Article> getFeaturedArticles(String raceType, String query, String lang) {
		ArticlesResponse response = service.browse(raceType, 1, lang, null, null, null, null, query);
		return response.getFeatured();
	}

	@Override
	public List<Article> getAllArticles(String raceType, String query, Integer page, String lang) {
		ArticlesResponse response = service.browse(raceType, page, lang, null, null, null, null, query);
		return response.getHeadlines();
	}

}
