/*
 * Adds one fixed header, given at construction, to every request and leaves the client untouched.
 */
package com.elrevo.lib.resources.secured.strategy;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class AddHeaderStrategy implements IAuthStrategy
{
	private String name;
	
	private String value;
	
	public AddHeaderStrategy(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	@Override
	public void initClient(DefaultHttpClient client) 
	{
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
		// addHeader appends, so a header of the same name already on the request stays alongside
		// this one.
		request.addHeader(new BasicHeader(name, value));
	}

}
