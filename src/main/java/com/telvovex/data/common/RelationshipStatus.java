package com.telvovex.data.common;

public enum RelationshipStatus {
	UNKNOWN,			//未知
	SINGLETON,			//单身
	MARRIED,			//已婚
	LOVE				//恋爱
}
