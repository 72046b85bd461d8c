/*
 * Adapts an IRemoteResourceLoader to RestClientTransport. Each call treats requestData as the URL,
 * loads it through the wrapped loader, and reads the whole stream back as a string through
 * StreamUtils.
 */
package com.elrevo.lib.resources;

import com.elrevo.lib.stream_utils.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.rest.client.RestClientTransport;

public class RemoteResourceLoaderRestTransportAdapter implements RestClientTransport
{
	private StreamUtils utils = new StreamUtils();
	
	private IRemoteResourceLoader resourceLoader;
	
	public RemoteResourceLoaderRestTransportAdapter(IRemoteResourceLoader resourceLoader)
	{
		this.resourceLoader = resourceLoader;
	}

	@Override
	public String call(String requestData) throws Exception 
	{
		// Loading happens before the try block, so if it throws there is no stream to close. Once
		// a stream exists, finally closes it even when reading fails.
		InputStream istream = resourceLoader.load(requestData);
		try
		{
			return utils.readString(new BufferedReader(new InputStreamReader(istream)));
		}finally
		{
			istream.close();
		}
	}

	@Override
	public String call(String requestData, Map<String, String> parameters)
			throws Exception 
	{
		InputStream istream = resourceLoader.load(requestData, parameters);
		try
		{
			return utils.readString(new BufferedReader(new InputStreamReader(istream)));
		}finally
		{
			istream.close();
		}
	}
}
