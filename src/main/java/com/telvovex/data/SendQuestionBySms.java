/*
 * Serializable record pairing a contact's mobile identifier with the question link to send by SMS,
 * with read-only getters.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * 通过短信发送问题的联系人
 */
public class SendQuestionBySms implements Serializable {

	private static final long serialVersionUID = -2950364166378102147L;
	/**
	 * 联系人手机号的标识
	 */
	public String mobile_id;
	/**
	 * 问题链接
	 */
	public String url;

	public String getMobile_id() {
		return mobile_id;
	}

	public String getUrl() {
		return url;
	}
}
