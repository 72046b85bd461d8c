package com.elrevo.lib.resources.secured;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Appends name=value to each request's query string, reading the value anew per request.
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
						+ this.parameterName + "=" + this.paramValueProvider.getValue();
		// The value is not encoded; URI.create throws IllegalArgumentException on illegal
		// characters.
		request.setURI(URI.create(newUri));
	}
	
	public interface IParameterValueProvider
	{
		String getValue();
	}
}
