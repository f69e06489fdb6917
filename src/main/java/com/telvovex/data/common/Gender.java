package com.telvovex.data.common;

public enum Gender {
	FEMALE,			//女
	MALE,    		//男
	UNKNOW			//未知
}
