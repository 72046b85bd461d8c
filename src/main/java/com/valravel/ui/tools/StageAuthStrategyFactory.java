/*
 * Keeps one in-memory cookie store and, on the first build call, wraps a cookie-based strategy
 * over that same store instance in a strategy list. save writes each cookie's value under the
 * cookie's own name, plus indexed name and domain keys and a count, into a preferences editor.
 * load reads them back in index order and replaces the store's contents only when a count is
 * present. clear empties the store and leaves the editor it receives untouched.
 */
package com.valravel.ui.tools;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elrevo.lib.resources.secured.strategy.AuthStrategyListWrapper;
import com.elrevo.lib.resources.secured.strategy.CookieAuthStrategy;
import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie2;

public class StageAuthStrategyFactory extends AuthStrategyFactory {
	
	private static final String COOKIES_COUNT = "COOKIES_COUNT";
	private static final String COOKIE_NAME = "COOKIE_NAME";
	private static final String COOKIE_DOMAIN = "COOKIE_DOMAIN";
	private CookieStore cookieStore = new BasicCookieStore();
	private IAuthStrategy strategy;
	
	@Override
	public IAuthStrategy build() {
		// The strategy is built once and cached, so every later build call returns the same
		// instance, tied to cookieStore.
		if (strategy == null)
			buildStrategy();
		return strategy;
	}
	
	public CookieStore getCookieStore() {
		return cookieStore;
	}
	
	private void buildStrategy() {
		AuthStrategyListWrapper listWrapper = new AuthStrategyListWrapper();
		listWrapper.getList().add(new CookieAuthStrategy(cookieStore));
		strategy = listWrapper;
	}
	
	@Override
	public void clear(Editor prefs) {
		cookieStore.clear();
	}

	@Override
	public void save(Editor prefs) {
		List<String> cookieNames = new ArrayList<String>();
		for (Cookie eachCookie : cookieStore.getCookies()) {
			// The domain key uses the list size before the add, so it shares its index with the
			// name key written later; e.g. the third cookie gets COOKIE_DOMAIN2 and COOKIE_NAME2.
			prefs.putString(COOKIE_DOMAIN + cookieNames.size(), eachCookie.getDomain());
			cookieNames.add(eachCookie.getName());
			// The value is keyed by the cookie name itself, so two cookies with the same name keep
			// only the last value written.
			prefs.putString(eachCookie.getName(), eachCookie.getValue());
		}
		// The count is written so that load can tell whether anything was saved. The names then go
		// under indexed keys COOKIE_NAME0 to COOKIE_NAME(count-1), their domains under COOKIE_DOMAIN0 on.
		prefs.putInt(COOKIES_COUNT, cookieNames.size());
		for (int i = 0; i < cookieNames.size(); i++) {
			prefs.putString(getCookieName_Key(i), cookieNames.get(i));
		}
	}

	/**
	 * Builds the indexed name key; e.g. index 2 gives "COOKIE_NAME2".
	 */
	private String getCookieName_Key(int i) {
		return COOKIE_NAME + String.valueOf(i);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Without a saved count the current store is left as it is; a saved count of zero clears
		// it and adds nothing.
		if (prefs.contains(COOKIES_COUNT)) {
			cookieStore.clear();
			int cookiesCount = prefs.getInt(COOKIES_COUNT, 0);
			for (int i = 0; i < cookiesCount; i++) {
				String eachCookieName = prefs.getString(getCookieName_Key(i), "");
				// The value is read back from the key equal to the cookie's name, matching save,
				// and a missing value gives null; only name, value and domain are restored.
				BasicClientCookie2 cookie = new BasicClientCookie2(eachCookieName, prefs.getString(eachCookieName, null));
				// A cookie with no domain is sent to no host.
				cookie.setDomain(prefs.getString(COOKIE_DOMAIN + i, null));
				cookieStore.addCookie(cookie);
			}
		}
	}

}
