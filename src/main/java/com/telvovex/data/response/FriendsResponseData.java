/*
 * Holds a friend list and its total; setContent replaces this object's contents with another
 * response's.
 */
package com.telvovex.data.response;

import com.telvovex.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class FriendsResponseData {
	public int total = 0;
	public List<UserInfoData> friends = new ArrayList<UserInfoData>();
	
	/**
	 * Copies entries into this object's own list. A null argument resets it to zero and empty, and
	 * a null friends list keeps the other total but leaves the list empty.
	 */
	public void setContent(FriendsResponseData friendsResponseData){
		if(friendsResponseData == null){
			this.total = 0;
			this.friends.clear();
		}else{
			this.friends.clear();
			if(null != friendsResponseData.friends){
				this.friends.addAll(friendsResponseData.friends);
			}
			this.total = friendsResponseData.total;
		}
	}
}
