package com.elrevo.lib.resources;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;
import com.elrevo.lib.resources.secured.strategy.StubAuthStrategy;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * One instance serves many threads through a pooled connection manager. The client is built at
 * first use, with the time-out set by then.
 */
public class ThreadSafeApacheResourceLoader extends ApacheResourceLoader
{
	/**
	 * Connect and read time-out in milliseconds; 0 waits forever.
	 */
	private int timeOut;
	
	public ThreadSafeApacheResourceLoader()
	{
		this(new StubAuthStrategy());
	}
	
	public ThreadSafeApacheResourceLoader(IAuthStrategy authStrategy)
	{
		super(authStrategy);
	}
	
	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}
	
	@Override
	protected synchronized DefaultHttpClient getClient()
	{
		return super.getClient();
	}
	
	@Override
	protected DefaultHttpClient createClient()
	{
		DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
		HttpConnectionParams.setConnectionTimeout(client.getParams(), this.timeOut);
		HttpConnectionParams.setSoTimeout(client.getParams(), this.timeOut);
		return client;
	}
}
