/*
 * Callback pair for a request: onResponse on success, onError with a message.
 */
package com.telvovex.common;

/**
 * 请求完成的回调
 */
public interface CommonListener {
	public void onResponse();

	public void onError(String errorMsg);
}
