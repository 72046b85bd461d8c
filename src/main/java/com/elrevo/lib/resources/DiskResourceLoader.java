/*
 * Reads a local file whose path arrives as the url argument. The other four loader methods return
 * null without touching the disk.
 */
package com.elrevo.lib.resources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class DiskResourceLoader implements IRemoteResourceLoader
{
	@Override
	public InputStream load(String url) throws ResourceLoadingException 
	{
		try
		{
			return new FileInputStream(url);
		} catch (FileNotFoundException e) 
		{
			// A path that is missing or cannot be opened surfaces as a ResourceLoadingException
			// wrapping the FileNotFoundException.
			throw new ResourceLoadingException(e);
		}
	}

	@Override
	public InputStream load(String uri, Map<String, String> payload)
			throws ResourceLoadingException
	{
		// Returns null rather than throwing, so a caller of this overload gets no stream.
		return null;
	}

	@Override
	public InputStream load(String uri, String payload)
			throws ResourceLoadingException 
	{
		return null;
	}

	@Override
	public InputStream loadFile(String url, String filepath)
			throws ResourceLoadingException 
	{
		return null;
	}

	@Override
	public InputStream loadStream(String url, InputStream inStream)
			throws ResourceLoadingException 
	{
		return null;
	}
}
