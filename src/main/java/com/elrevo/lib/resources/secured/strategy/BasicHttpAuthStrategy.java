/*
 * Sets an HTTP Basic Authorization header on each request from a username and password, leaving
 * the client unchanged.
 */
package com.elrevo.lib.resources.secured.strategy;

import com.elrevo.lib.resources.secured.credentials.UsernamePasswordCredentials;
import com.elrevo.lib.resources.secured.strategy.encoding.IBase64Encoder;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class BasicHttpAuthStrategy implements IAuthStrategy
{
	private UsernamePasswordCredentials credentials;
	
	private IBase64Encoder encoder;
	
	public BasicHttpAuthStrategy(UsernamePasswordCredentials credentials, IBase64Encoder encoder)
	{
		this.credentials = credentials;
		this.encoder = encoder;
	}
	
	@Override
	public void initClient(DefaultHttpClient client) 
	{
	}

	@Override
	public void initRequest(HttpRequestBase request) 
	{
		// Credentials are read and encoded anew for each request; for example, username "user"
		// with password "pass" gives "user:pass", which the encoder then turns into base64.
		String credentialsString = this.credentials.getUsername() + ":" + this.credentials.getPassword();
		String encodedCredentialsString = this.encoder.encode(credentialsString);
		// setHeader replaces any earlier Authorization header rather than adding a second one.
		request.setHeader("Authorization", "Basic " + encodedCredentialsString);
	}
}
