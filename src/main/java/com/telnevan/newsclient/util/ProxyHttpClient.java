/*
 * Builds one DefaultHttpClient over a thread-safe pooled connection manager so that several
 * threads can share it, with HTTP/1.1, UTF-8 content, 20-second timeouts and registered http and
 * https schemes. When an APNManager reports a WAP network, its host and port become the default
 * proxy for every request. With the one-argument constructor or a non-WAP network, requests go
 * direct.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 全局共用、线程安全的 HttpClient（http/https，WAP 网络走代理）
 */
public class ProxyHttpClient {
	private static final int TIMEOUT = 20 * 1000;
	private DefaultHttpClient httpClient;

	public ProxyHttpClient(Context context) {
		this(context, null);
	}

	public ProxyHttpClient(Context context, APNManager apnManager) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// The same 20 seconds bounds connecting, waiting for data on the socket, and waiting for a
		// free pooled connection.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		ConnManagerParams.setTimeout(params, TIMEOUT);
		// At most 20 open connections in total and 10 per route; further requests wait for a free
		// one, up to the timeout above.
		ConnManagerParams.setMaxTotalConnections(params, 20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
		if (apnManager != null && apnManager.isWapNetwork()) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(apnManager.getProxy(), apnManager.getProxyPort()));
		}
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The connection manager and the client share one params object, so the proxy set above
		// applies to every request.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
