/*
 * Holds the question and answer ids with their full data for a vote.
 */
package com.telvovex.data.response;

import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;

public class VoteResponseData {
	public long qid;
	public long aid;
	public QuestionInfoData question;
	public AnswerInfoData answer;
}
