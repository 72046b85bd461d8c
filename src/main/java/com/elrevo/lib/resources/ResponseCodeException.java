/*
 * Reports an HTTP status code as a loading failure, and builds its message from that code; for
 * example, 404 gives "response code: 404".
 */
package com.elrevo.lib.resources;

public class ResponseCodeException extends ResourceLoadingException
{
	private int code;

	public int getCode() 
	{
		return code;
	}

	public ResponseCodeException(int code) 
	{
		this.code = code;
	}
	
	@Override
	public String getMessage() 
	{
		return "response code: " + this.code;
	}
}
