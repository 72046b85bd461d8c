/*
 * Combines several strategies into one, applying each in list order to the client and to every
 * request.
 */
package com.elrevo.lib.resources.secured.strategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class AuthStrategyListWrapper implements IAuthStrategy
{
	private List<IAuthStrategy> list = new ArrayList<IAuthStrategy>();
	
	/**
	 * Returns the live list, and strategies are added through it. Later entries run after earlier
	 * ones, so they can replace headers those set.
	 */
	public List<IAuthStrategy> getList() {
		return list;
	}

	@Override
	public void initClient(DefaultHttpClient client) 
	{
		for(IAuthStrategy eachStrategy : this.list)
		{
			eachStrategy.initClient(client);
		}
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
		for(IAuthStrategy eachStrategy : this.list)
		{
			eachStrategy.initRequest(request);
		}
	}
}
