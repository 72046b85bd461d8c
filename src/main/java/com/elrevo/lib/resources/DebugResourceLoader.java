/*
 * Extends ApacheResourceLoader so a caller can inspect the last validated HTTP response and reach
 * the underlying client, and lets a 302 response pass validation instead of failing.
 */
package com.elrevo.lib.resources;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

public class DebugResourceLoader extends ApacheResourceLoader
{
	private HttpResponse response;

	public DebugResourceLoader(IAuthStrategy authStrategy) 
	{
		super(authStrategy);
	}
	
	public HttpResponse getResponse()
	{
		return this.response;
	}
	
	public DefaultHttpClient getPublicClient()
	{
		return super.getClient();
	}
	
	@Override
	protected void validateResponse(HttpResponse response)
			throws ResourceLoadingException 
	{
		try
		{
			super.validateResponse(response);
		}catch(ResourceLoadingException e)
		{
			// A 302 status is the only case where the parent's rejection is swallowed. Any other
			// failing code is rethrown and leaves the stored response as it was.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY)
				throw e;
		}
		this.response = response;
	}
}
