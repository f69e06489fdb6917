/*
 * Enum of third-party flags, with UNKNOW at ordinal 0.
 */
package com.telvovex.data.common;

public enum ThirdPartyFlag {
	UNKNOW,
	SINA_WEIBO,
	TENCENT_WEIBO,
	QQ,
	RENREN,
	KAIXIN
}
