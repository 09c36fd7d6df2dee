package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/** Stand-in for the downloader library's HTTP client: hands on to httpclient 4.5, over plain http, honouring the system's proxy settings. */
public class AndroidHttpClient
{
	private final CloseableHttpClient client;

	private AndroidHttpClient(CloseableHttpClient client)
	{
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context)
	{
		// Only the http scheme is registered, so https requests fail here, unlike Android's
		// AndroidHttpClient, which also handles https.
		return new AndroidHttpClient(HttpClientBuilder.create()
			.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.setUserAgent(userAgent)
			.useSystemProperties()
			.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		return client.execute(request);
	}

	public void close()
	{
		try
		{
			client.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
