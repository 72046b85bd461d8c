/*
 * Pair of authentication hooks: initClient configures an HTTP client, and initRequest alters each
 * outgoing request.
 */
package com.elrevo.lib.resources.secured.strategy;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public interface IAuthStrategy 
{
	public void initClient(DefaultHttpClient client);
	
	public void initRequest(HttpRequestBase request);
}
