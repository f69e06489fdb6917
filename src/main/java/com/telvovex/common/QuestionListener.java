/*
 * Callbacks for a question fetch: a waiting signal, a result carrying the question data with its
 * bitmap, or an error with one of four codes and a message.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

import com.telvovex.data.QuestionInfoData;

public interface QuestionListener {
	public enum GetQuestionErrorCode {
		GET_QUESTION_LIST_ERROR,
		GET_QUESTION_IMAGE_ERROR,
		NO_MORE_QUESTIONS,
		UNKNOWN_ERROR
	};
	
	public void onStartWaiting();
	
	public void onGetQuestion(QuestionInfoData questionInfo, Bitmap bmp);
	
	public void onError(GetQuestionErrorCode errorCode, String errorMsg);
}
