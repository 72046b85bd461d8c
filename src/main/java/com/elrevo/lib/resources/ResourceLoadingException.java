/*
 * Checked exception for loader failures, optionally wrapping the underlying cause.
 */
package com.elrevo.lib.resources;

public class ResourceLoadingException extends Exception
{

	public ResourceLoadingException() 
	{
	}

	public ResourceLoadingException(Exception e) 
	{
		super(e);
	}

}
