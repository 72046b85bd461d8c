/*
 * Contract for fetching featured articles, or one page of headline articles, filtered by race
 * type, query and language.
 */
package com.valravel.service;

import com.valravel.dto.Article;

import java.util.List;

public interface IAppArticleService {

	public List<Article> getFeaturedArticles(String raceType, String query, String lang);
	
	public List<Article> getAllArticles(String raceType, String query, Integer page, String lang);
	
}
