/*
 * Contract for fetching a resource as an InputStream: by URL alone, with a map or string payload,
 * or together with a file path or input stream. Every method reports failure with
 * ResourceLoadingException.
 */
package com.elrevo.lib.resources;

import java.io.InputStream;
import java.util.Map;

public interface IRemoteResourceLoader
{
	public InputStream load(String url) throws ResourceLoadingException;
	
	public InputStream load(String url, Map<String, String> payload) throws ResourceLoadingException;
	
	public InputStream load(String url, String payload) throws ResourceLoadingException;
	
	public InputStream loadFile(String url, String filepath) throws ResourceLoadingException;
	
	public InputStream loadStream(String url, InputStream inStream) throws ResourceLoadingException;
}
