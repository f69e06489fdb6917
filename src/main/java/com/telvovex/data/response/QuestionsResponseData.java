/*
 * Holds a list of questions with start offset and total count.
 */
package com.telvovex.data.response;

import com.telvovex.data.QuestionInfoData;

import java.util.List;

public class QuestionsResponseData {
	public List<QuestionInfoData> questions;
	public int start;
	public int total;
}
