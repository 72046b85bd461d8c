/*
 * Authenticates through cookies. The cookie store given at construction is installed on the
 * client, which then sends that store's cookies and keeps those it receives, so requests need no
 * per-request change.
 */
package com.elrevo.lib.resources.secured.strategy;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class CookieAuthStrategy implements IAuthStrategy
{
	private CookieStore cookieStore;
	
	public CookieAuthStrategy(CookieStore cookieStore)
	{
		this.cookieStore = cookieStore;
	}
	
	@Override
	public void initClient(DefaultHttpClient client) 
	{
		client.setCookieStore(this.cookieStore);
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
	}

}
