/*
 * Carries access tokens, user info, third-party info and flags from an OAuth login callback, and
 * is Serializable. The two tokens can be set through the second constructor or setters. user has a
 * getter but no setter here, so it stays null unless filled in another way, such as
 * deserialization.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.io.Serializable;

public class OAuthLoginCallbackResponseData implements Serializable{

    private static final long serialVersionUID = 8106513697210048753L;
    private String access_token;
	private String access_token_secret;
	private UserInfoData user;
	public UserInfoData third_party_info;
	
	public boolean need_update_profile;
	public int is_new_user;
	public int thirdPartyFlag;
	public int action;
	/**
	 * Any other action value, including the default 0, is reported as not an OAuth login.
	 */
	public boolean isOAuthLogin(){
	    return 1 == action;
	}
	public OAuthLoginCallbackResponseData(){
		
	}
	
	/**
	 * Sets only the two tokens; every other field keeps its default.
	 */
	public OAuthLoginCallbackResponseData( String access_token, String access_token_secret ){
		this.access_token = access_token;
		this.access_token_secret = access_token_secret;
	}
	
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getAccess_token_secret() {
		return access_token_secret;
	}
	public void setAccess_token_secret(String access_token_secret) {
		this.access_token_secret = access_token_secret;
	}
	
	public UserInfoData getUser() {
		return user;
	}
}
