/*
 * Holds a list of answers with the server's total count.
 */
package com.telvovex.data.response;

import com.telvovex.data.AnswerInfoData;

import java.util.List;

public class AnswersResponseData {
	public int total;
	public List<AnswerInfoData> answers;
}
