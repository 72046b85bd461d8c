/*
 * No-op strategy for loaders that need no authentication. Both hooks leave the client and the
 * request unchanged.
 */
package com.elrevo.lib.resources.secured.strategy;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class StubAuthStrategy implements IAuthStrategy
{
	@Override
	public void initClient(DefaultHttpClient client) 
	{
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
	}
}
