package com.meltevio.lib.http;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientHelper
{
	/**
	 * @return a client for http URLs that follows the system's proxy settings. Only http is
	 *         registered: httpclient's SSL factory clashes with the older org.apache.http.conn.ssl
	 *         classes that Android itself holds.
	 */
	public static HttpClient Create()
	{
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
	}
}
