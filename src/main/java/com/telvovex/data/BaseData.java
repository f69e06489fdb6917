package com.telvovex.data;

/**
 * 请求数据基类
 *
 */
public class BaseData {
	/**
	 * 错误代码
	 */
	public int code;
	/**
	 * 错误提示
	 */
	public String message;
	/**
	 * 会话ID
	 */
	public String sess_id;
	/**
	 * 返回数据
	 */
	public String data;
	/**
	 *
	 * @param code 错误代码
	 * @param message 错误提示
	 * @param sess_id 会话ID
	 * @param data 返回数据
	 */
	public BaseData(int code, String message, String sess_id, String data) {
		this.code = code;
		this.message = message;
		this.sess_id = sess_id;
		this.data = data;
	}
	/**
	 *
	 * 对象转字符串
	 */
	@Override
	public String toString() {
		return "BaseData [code=" + code + ", data=" + data + ", message="
				+ message + ", sess_id=" + sess_id + "]";
	}
}
