/*
 * Holds access tokens, user id and user info returned by login or registration.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

public class LoginRegisterResponseData {
	public String access_token;
	public String access_token_secret;
	public long uid;
	public UserInfoData user;
}
