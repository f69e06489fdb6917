/*
 * Holds the list of users returned by the server.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.util.List;

public class UsersResponseData {
	public List<UserInfoData> users;
}
