package com.telvovex.common;

/**
 * 图片预览的回调: 使用此图片 / 取消
 */
public interface CommonImageCallback {
	public void onSubmit();

	public void onCancel();
}
