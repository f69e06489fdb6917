package com.telvovex.data.common;

public enum FriendRelationStatus {
	NOT_FRIEND, 			          //0代表非好友
	FRIEND,							  //1代表好友
	WAITINGCONFIRM					  //2未确认的好友关系
}
