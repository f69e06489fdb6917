/*
 * Callbacks for loading event questions and their images, each result or error tagged with the
 * question's index.
 */
package com.telvovex.common;

import com.telvovex.data.QuestionInfoData;

/**
 * 活动问题及其图片的回调
 */
public interface EventQuestionListener {
	public void onStartWaiting();

	public void onGetQuestionData(int index, QuestionInfoData questionInfo);

	public void onGetQuestionImageData(int index, byte[] image);

	public void onGetQuestionError(int index, String errorMsg);

	public void onGetImageError(int index, String errorMsg);
}
