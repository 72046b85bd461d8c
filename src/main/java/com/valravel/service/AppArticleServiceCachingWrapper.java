/*
 * Memoizes another IAppArticleService. Each call builds a key object from its arguments and looks
 * it up in one of two HashMaps; only on a miss does it call the wrapped service and store what
 * that service returned. Featured and headline results live in separate maps with separate key
 * types. Entries stay until clearFeaturedCache, clearHeadlineCache or clear is called, and the
 * stored list object itself is handed back on every hit.
 */
package com.valravel.service;

import com.valravel.dto.Article;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppArticleServiceCachingWrapper implements IAppArticleService {

	private IAppArticleService service;

	/**
	 * Keys are compared by value through the nested classes' equals and hashCode, and a null list
	 * returned by the wrapped service is stored like any other value.
	 */
	private Map<FeaturedArticleParams, List<Article>> featuredArticleCache = new HashMap<FeaturedArticleParams, List<Article>>();
	private Map<HeadlineArticleParams, List<Article>> headlineArticlesCache = new HashMap<HeadlineArticleParams, List<Article>>();

	public AppArticleServiceCachingWrapper(IAppArticleService service) {
		this.service = service;
	}

	public void clearFeaturedCache() {
		featuredArticleCache.clear();
	}

	public List<Article> getFeaturedArticles(String raceType, String query, String lang) {
		FeaturedArticleParams params = new FeaturedArticleParams(raceType, query, lang);
		List<Article> returnValue;
		// The test uses containsKey rather than a null check on get, so a cached null counts as a
		// hit and the wrapped service is not asked again. Example: two calls with ("x", null,
		// "en") reach the wrapped service once.
		if (featuredArticleCache.containsKey(params) == false) {
			returnValue = service.getFeaturedArticles(raceType, query, lang);
			featuredArticleCache.put(params, returnValue);
		} else {
			returnValue = featuredArticleCache.get(params);
		}
		return returnValue;
	}

	public void clearHeadlineCache() {
		headlineArticlesCache.clear();
	}

	/**
	 * Empties both maps, so the next call of either getter goes to the wrapped service again.
	 */
	public void clear() {
		clearFeaturedCache();
		clearHeadlineCache();
	}

	public List<Article> getAllArticles(String raceType, String query, Integer page, String lang) {
		HeadlineArticleParams params = new HeadlineArticleParams(raceType, query, page, lang);
		List<Article> returnValue;
		// page is part of the key, so pages 1 and 2 of the same raceType, query and lang are
		// cached as separate entries.
		if (headlineArticlesCache.containsKey(params) == false) {
			returnValue = service.getAllArticles(raceType, query, page, lang);
			headlineArticlesCache.put(params, returnValue);
		} else {
			returnValue = headlineArticlesCache.get(params);
		}
		return returnValue;
	}

	/**
	 * equals and hashCode both use raceType, query, page and lang, which HashMap lookups need to agree.
	 */
	private class HeadlineArticleParams {

		private String raceType;
		private String query;
		private Integer page;
		private String lang;

		public HeadlineArticleParams(String raceType, String query, Integer page, String lang) {
			this.raceType = raceType;
			this.query = query;
			this.page = page;
			this.lang = lang;
		}

		public Integer getPage() {
			return page;
		}

		public String getQuery() {
			return query;
		}

		public String getRaceType() {
			return raceType;
		}

		/**
		 * Equal only when raceType, page, lang and query each match, with null equal only to null.
		 */
		public boolean equals(Object obj) {
			boolean returnValue = false;
			if (obj != null && obj instanceof HeadlineArticleParams) {
				HeadlineArticleParams otherObj = (HeadlineArticleParams) obj;
				if ((raceType == null ? otherObj.getRaceType() == null : raceType.equals(otherObj.getRaceType()))
						&& (page == null ? otherObj.getPage() == null : page.equals(otherObj.getPage()))
						&& (lang == null ? otherObj.lang == null : lang.equals(otherObj.lang))) {
					if (query == null && otherObj.getQuery() == null) {
						returnValue = true;
					} else if (query != null && otherObj.getQuery() != null && query.equals(otherObj.getQuery())) {
						returnValue = true;
					}
				}

			}
			return returnValue;
		}

		@Override
		public int hashCode() {
			// Example: raceType null, query null, page 2, lang null gives 31 * (31 * (31 * 0 + 0) + 2) + 0 = 62.
			int result = raceType == null ? 0 : raceType.hashCode();
			result = 31 * result + (query == null ? 0 : query.hashCode());
			result = 31 * result + (page == null ? 0 : page.hashCode());
			result = 31 * result + (lang == null ? 0 : lang.hashCode());
			return result;
		}

	}

	/**
	 * Key for the featured cache. It uses the same null-aware matching as HeadlineArticleParams
	 * but has no page, because getFeaturedArticles takes no page argument.
	 */
	private class FeaturedArticleParams {

		private String raceType;
		private String query;
		private String lang;

		public FeaturedArticleParams(String raceType, String query, String lang) {
			this.raceType = raceType;
			this.query = query;
			this.lang = lang;
		}

		public String getQuery() {
			return query;
		}

		public String getRaceType() {
			return raceType;
		}

		public boolean equals(Object obj) {
			boolean returnValue = false;
			if (obj != null && obj instanceof FeaturedArticleParams) {
				FeaturedArticleParams otherObj = (FeaturedArticleParams) obj;
				if ((raceType == null ? otherObj.getRaceType() == null : raceType.equals(otherObj.getRaceType()))
						&& (lang == null ? otherObj.lang == null : lang.equals(otherObj.lang))) {
					if (query == null && otherObj.getQuery() == null) {
						returnValue = true;
					} else if (query != null && otherObj.getQuery() != null && query.equals(otherObj.getQuery())) {
						returnValue = true;
					}
				}

			}
			return returnValue;
		}

		/**
		 * Mixes raceType, query and lang in the same order as equals checks them, with null
		 * contributing 0; for example raceType "a" with null query and lang gives 31 * (31 * 97 +
		 * 0) + 0 = 93217.
		 */
		@Override
		public int hashCode() {
			int result = raceType == null ? 0 : raceType.hashCode();
			result = 31 * result + (query == null ? 0 : query.hashCode());
			result = 31 * result + (lang == null ? 0 : lang.hashCode());
			return result;
		}

	}

}
