/*
 * Forwards the three load overloads to a wrapped loader but always sends the URL fixed at
 * construction, ignoring the one each caller passes. loadFile and loadStream do not get this
 * treatment.
 */
package com.elrevo.lib.resources;

import java.io.InputStream;
import java.util.Map;

public class ConstUrlResourceLoaderWrapper implements IRemoteResourceLoader
{
	private String url;
	
	private IRemoteResourceLoader resourceLoader;
	
	public ConstUrlResourceLoaderWrapper(String url, IRemoteResourceLoader resourceLoader)
	{
		this.url = url;
		this.resourceLoader = resourceLoader;
	}

	@Override
	public InputStream load(String url) throws ResourceLoadingException 
	{
		return this.resourceLoader.load(this.url);
	}

	@Override
	public InputStream load(String url, Map<String, String> payload)
			throws ResourceLoadingException 
	{
		return this.resourceLoader.load(this.url, payload);
	}

	@Override
	public InputStream load(String uri, String payload)
			throws ResourceLoadingException 
	{
		return this.resourceLoader.load(this.url, payload);
	}

	@Override
	public InputStream loadFile(String url, String filepath)
			throws ResourceLoadingException 
	{
		// The caller's URL passes through unchanged here, so the fixed URL has no effect on file
		// or stream loads.
		return this.resourceLoader.loadFile(url, filepath);
	}

	@Override
	public InputStream loadStream(String url, InputStream inStream)
			throws ResourceLoadingException 
	{
		return this.resourceLoader.loadStream(url, inStream);
	}
	
	
}
