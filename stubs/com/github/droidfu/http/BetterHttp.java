// Stand-in for droidfu's BetterHttp (no registry serves droidfu): static HTTP helper over Apache HttpClient 4.5.
package com.github.droidfu.http;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class BetterHttp {

	private static HttpClient httpClient;
	// 每个请求都带上的默认头
	private static final Map<String, String> defaultHeaders = new ConcurrentHashMap<String, String>();
	private static int socketTimeout = 30 * 1000;

	// useSystemProperties(): http.proxyHost / http.proxyPort 指向的代理对每个请求生效.
	// 只注册 http: 应用只访问 http 地址, 而 android-all 自带旧的 org.apache.http.conn.ssl 类,
	// 默认连接管理器里的 SSLConnectionSocketFactory 在 Robolectric 下初始化会失败
	public static synchronized void setupHttpClient() {
		httpClient = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	// 响应缓存: 没有调用方要求缓存, 不做
	public static void enableResponseCache(Context context, int initialCapacity, long expirationInMinutes,
			int maxConcurrentThreads, int diskCacheStorageDevice) {
	}

	public static void setSocketTimeout(int socketTimeout) {
		BetterHttp.socketTimeout = socketTimeout;
	}

	public static int getSocketTimeout() {
		return socketTimeout;
	}

	public static void setDefaultHeader(String header, String value) {
		defaultHeaders.put(header, value);
	}

	public static Map<String, String> getDefaultHeaders() {
		return defaultHeaders;
	}

	static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			setupHttpClient();
		}
		return httpClient;
	}

	/**
	 * The cached flag is ignored and every call builds a live GET; droidfu's BetterHttp answers
	 * from its response cache when one is enabled and holds the URL.
	 */
	public static BetterHttpRequest get(String url, boolean cached) {
		return new BetterHttpRequest(new HttpGet(url));
	}

	public static BetterHttpRequest post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return new BetterHttpRequest(post);
	}
}
