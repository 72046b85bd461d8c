/*
 * Every load variant ends in execute, as a GET for a bare URL or a POST with a form, text, file or
 * stream body. execute lets the strategy prepare the request, runs it on one lazily built client
 * shared by all calls, checks the status and returns the live response body. The connection stays
 * in use until the caller reads that stream to its end or closes it.
 */
package com.elrevo.lib.resources;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Loads over HTTP with Apache HttpClient. The auth strategy sets up the client and every request;
 * only a 200 response is accepted, and its body is returned as the stream.
 */
public class ApacheResourceLoader implements IRemoteResourceLoader
{
	/**
	 * Used twice: once to set up the client, and again on every request.
	 */
	private IAuthStrategy authStrategy;
	
	private DefaultHttpClient client;
	
	public ApacheResourceLoader(IAuthStrategy authStrategy)
	{
		this.authStrategy = authStrategy;
	}
	
	/**
	 * Built at first use, so strategy changes made after construction still reach it.
	 */
	protected DefaultHttpClient getClient()
	{
		// The check is not locked here; ThreadSafeApacheResourceLoader makes the method
		// synchronized so that two threads can't both build a client.
		if(this.client == null)
		{
			this.client = this.createClient();
			// initClient runs once per client, before its first request.
			this.authStrategy.initClient(this.client);
		}
		return this.client;
	}
	
	/**
	 * A client with a single-connection manager: one request at a time.
	 */
	protected DefaultHttpClient createClient()
	{
		return new DefaultHttpClient();
	}
	
	/**
	 * Any status but 200 throws ResponseCodeException.
	 */
	protected void validateResponse(HttpResponse response) throws ResourceLoadingException
	{
		int code = response.getStatusLine().getStatusCode();
		if(code != HttpStatus.SC_OK)
			throw new ResponseCodeException(code);
	}

	@Override
	public InputStream load(String url) throws ResourceLoadingException 
	{
		return this.execute(new HttpGet(url));
	}

	/**
	 * Posts the payload as a UTF-8 form.
	 */
	@Override
	public InputStream load(String url, Map<String, String> payload)
			throws ResourceLoadingException 
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for(Map.Entry<String, String> entry : payload.entrySet())
		{
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Pairs follow the map's iteration order, and a null payload throws NullPointerException.
		return this.post(url, new UrlEncodedFormEntity(pairs, Consts.UTF_8));
	}

	@Override
	public InputStream load(String url, String payload)
			throws ResourceLoadingException 
	{
		return this.post(url, new StringEntity(payload, ContentType.create("text/plain", Consts.UTF_8)));
	}

	@Override
	public InputStream loadFile(String url, String filepath)
			throws ResourceLoadingException 
	{
		// The file is not checked here; a missing file surfaces when the request is sent, as a
		// ResourceLoadingException.
		return this.post(url, new FileEntity(new File(filepath), ContentType.APPLICATION_OCTET_STREAM));
	}

	@Override
	public InputStream loadStream(String url, InputStream inStream)
			throws ResourceLoadingException 
	{
		// A length of -1 means unknown, so the body goes out chunked, and the stream can be read
		// only once.
		return this.post(url, new InputStreamEntity(inStream, -1, ContentType.APPLICATION_OCTET_STREAM));
	}
	
	private InputStream post(String url, HttpEntity entity) throws ResourceLoadingException
	{
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		return this.execute(request);
	}
	
	private InputStream execute(HttpRequestBase request) throws ResourceLoadingException
	{
		// Runs before execute, so whatever the strategy adds to the request is sent.
		this.authStrategy.initRequest(request);
		// Declared outside the try so that the rejection branch can reach the response.
		HttpResponse response = null;
		try
		{
			response = this.getClient().execute(request);
			this.validateResponse(response);
			return response.getEntity().getContent();
		} catch(IOException e)
		{
			throw new ResourceLoadingException(e);
		} catch(ResourceLoadingException e)
		{
			// Frees the connection of a rejected response.
			EntityUtils.consumeQuietly(response.getEntity());
			throw e;
		}
	}
}
