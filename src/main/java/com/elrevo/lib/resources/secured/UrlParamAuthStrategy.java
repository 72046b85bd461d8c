package com.elrevo.lib.resources.secured;

import android.net.Uri;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Appends name=value to each request's query string, reading and encoding the value anew per
 * request.
 */
public class UrlParamAuthStrategy implements IAuthStrategy 
{
	private String parameterName;
	
	private IParameterValueProvider paramValueProvider;
	
	public UrlParamAuthStrategy(String paramName, IParameterValueProvider paramValueProvider)
	{
		this.parameterName = paramName;
		this.paramValueProvider = paramValueProvider;
	}

	@Override
	public void initClient(DefaultHttpClient client) 
	{
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
		String newUri = request.getURI().toString() + (request.getURI().getQuery() != null ? "&" : "?") 
						+ this.parameterName + "=" + Uri.encode(this.paramValueProvider.getValue());
		// The value is percent-encoded, so reserved characters such as + & = and space reach the
		// server as part of it.
		request.setURI(URI.create(newUri));
	}
	
	public interface IParameterValueProvider
	{
		String getValue();
	}
}
