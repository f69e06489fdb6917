// Stand-in for droidfu's BetterHttpResponse (no registry serves droidfu): the body is read once and kept.
package com.github.droidfu.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class BetterHttpResponse {

	private final HttpResponse response;
	private final byte[] body;

	BetterHttpResponse(HttpResponse response) throws IOException {
		this.response = response;
		body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
	}

	public String getHeader(String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	public InputStream getResponseBody() {
		return new ByteArrayInputStream(body);
	}

	public byte[] getResponseBodyAsBytes() {
		return body;
	}

	public String getResponseBodyAsString() throws IOException {
		return new String(body, "UTF-8");
	}
}
