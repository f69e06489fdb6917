/*
 * Holds the authorize URL and callback URL of an OAuth login, with plain getters and setters for
 * each.
 */
package com.telvovex.data.response;

public class OAuthLoginResponseData {
	private String authorize_url;
	private String callback_url;
	
	public void setAuthorize_url(String authorize_url) {
		this.authorize_url = authorize_url;
	}
	public String getAuthorize_url() {
		return authorize_url;
	}
	public String getCallback_url() {
		return callback_url;
	}
	public void setCallback_url(String callback_url) {
		this.callback_url = callback_url;
	}
}
