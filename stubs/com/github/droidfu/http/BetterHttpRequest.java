// Stand-in for droidfu's BetterHttpRequest (no registry serves droidfu): one request, sent with retries.
package com.github.droidfu.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class BetterHttpRequest {

	private final HttpRequestBase request;
	private int maxRetries = 5;
	private int timeout = -1;

	BetterHttpRequest(HttpRequestBase request) {
		this.request = request;
	}

	public BetterHttpRequest retries(int retries) {
		maxRetries = retries < 0 ? 0 : retries;
		return this;
	}

	public BetterHttpRequest withTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUriRequest unwrap() {
		return request;
	}

	public BetterHttpResponse send() throws IOException {
		int t = timeout > 0 ? timeout : BetterHttp.getSocketTimeout();
		request.setConfig(RequestConfig.custom().setConnectTimeout(t).setSocketTimeout(t).build());
		for (Map.Entry<String, String> header : BetterHttp.getDefaultHeaders().entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		IOException last = null;
		for (int i = 0; i <= maxRetries; i++) {
			if (request.isAborted()) {
				break;
			}
			try {
				HttpResponse response = BetterHttp.getHttpClient().execute(request);
				return new BetterHttpResponse(response);
			} catch (IOException e) {
				last = e;
				// 带实体的 POST 只能重发可重复的实体
				if (request instanceof org.apache.http.HttpEntityEnclosingRequest) {
					org.apache.http.HttpEntity entity = ((org.apache.http.HttpEntityEnclosingRequest) request).getEntity();
					if (entity != null && !entity.isRepeatable()) {
						break;
					}
				}
			}
		}
		throw last != null ? last : new IOException("request aborted");
	}
}
