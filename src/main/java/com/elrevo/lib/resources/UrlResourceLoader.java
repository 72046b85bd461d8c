/*
 * Fetches a URL through java.net.URL and returns its content as a stream. Every other loader
 * method throws an unchecked RuntimeException instead of loading.
 */
package com.elrevo.lib.resources;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class UrlResourceLoader implements IRemoteResourceLoader
{

	@Override
	public InputStream load(String url) throws ResourceLoadingException 
	{
		try {
			// If the content handler returns something other than a stream, the cast throws
			// ClassCastException. That exception is caught here like any other error and wrapped
			// in ResourceLoadingException.
			return (InputStream)new URL(url).getContent();
		} catch (Exception e) 
		{
			throw new ResourceLoadingException(e);
		}
	}
	
	private ResourceLoadingException newNotImplementedException()
	{
		// Throws instead of returning, so the throw at each call site is never reached and callers
		// see a RuntimeException, not a ResourceLoadingException.
		throw new RuntimeException("Not implemented");
	}

	@Override
	public InputStream load(String uri, Map<String, String> payload)
			throws ResourceLoadingException 
	{
		throw this.newNotImplementedException();
	}

	@Override
	public InputStream load(String uri, String payload)
			throws ResourceLoadingException 
	{
		throw this.newNotImplementedException();
	}

	@Override
	public InputStream loadFile(String url, String filepath)
			throws ResourceLoadingException 
	{
		throw this.newNotImplementedException();
	}

	@Override
	public InputStream loadStream(String url, InputStream inStream)
			throws ResourceLoadingException 
	{
		throw this.newNotImplementedException();
	}
}
