package com.elrevo.lib.resources.secured.credentials;

/**
 * A user name and password pair, as sent by BasicHttpAuthStrategy.
 */
public class UsernamePasswordCredentials
{
	private String username;
	
	private String password;
	
	public UsernamePasswordCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername() 
	{
		return username;
	}

	public String getPassword() 
	{
		return password;
	}
}
