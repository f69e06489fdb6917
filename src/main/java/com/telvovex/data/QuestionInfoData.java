/*
 * Serializable model of one question: its text, asker, vote counts, answer, category and several
 * fields for local screen state. Identity rests on qid alone, since equals and hashCode both read
 * it, so two copies with the same qid match in sets and maps. The vote helpers build on each
 * other: positive plus negative votes form the base for both percentages, while neutral votes
 * count only toward the overall total.
 */
package com.telvovex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvovex.common.Utils;

import java.io.Serializable;

public class QuestionInfoData implements Serializable {

	private static final long serialVersionUID = 1667604582684817351L;
	
	/**
	 * Replaces each carriage return, line feed and space run with one space and stores the result
	 * back into text, so later reads of the field see the changed value; null or empty text is
	 * returned unchanged.
	 */
	public String getText() {
		if (!TextUtils.isEmpty(text)) {
			text = text.replaceAll("\\r\\n ", " ");//把"\r\n "替换为空格，避免内容换行
		}
		return text;
	}
	public SendQuestionBySms[] sms_receiver;
	
	public boolean isPublic(){
		return ask_public;
	}
	
	/**
	 * Compares the asker uid, as a decimal string, with the current user's UID from Utils.
	 */
	public boolean isMyQuestion(Context context) {
		return String.valueOf(uid).equals(Utils.getUserUID(context));
	}
	
	/**
	 * 问题投票的总数
	 * @return
	 */
	public int getVoteTotalCount() {
		return vote_positive + vote_negative + vote_neutral;
	}
	
	public int getPNTotalCount() {
		return vote_positive + vote_negative;
	}
	
	/**
	 * Rounds half up by adding 0.5 before truncating: 1 positive and 2 negative votes give 33 here
	 * and 67 from the negative method; neutral votes are left out, and a zero base returns 0
	 * instead of dividing by zero.
	 */
	public int getVotePositivePercen() {
		return getPNTotalCount() == 0 ? 0 : (int) (((double)vote_positive)/(getPNTotalCount())*100 + 0.5);
	}
	
	public int getVoteNegativePercen() {
		return getPNTotalCount() == 0 ? 0 : (int) (((double)vote_negative)/(getPNTotalCount())*100 + 0.5);
	}
	/**
	 * is this question was report
	 * @return
	 */
	public boolean wasReport() {
		return closed == 1;
	}
	
	/*
	 * 是否有新回复
	 */
	public boolean hasRepliesForAnswer() {
		return answer != null && answer.new_replies > 0;
	}
	
	/**
	 * Casting keeps the low 32 bits of qid, so equal qid values give equal hashes, as equals
	 * requires.
	 */
	@Override
	public int hashCode() {
		return (int)qid;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null||!(o instanceof QuestionInfoData)) {
			return false;
		}
		QuestionInfoData questionInfoData = (QuestionInfoData)o;
		return qid == questionInfoData.qid;
	}
	
	
	/**
	 * 问题的ID
	 */
	public long qid;

	/**
	* 问题内容
	*/
	public String text;

	/**
	 * 问题的发问者uid
	 */
	public long uid;

	/**
	 * 问题发送的时间
	 */
	public long time;

	/**
	 * 赞的个数,除以P+N的总的个数,才是赞的百分比
	 */
	public int vote_positive;
	
	public int vote_negative;
	
	public int vote_neutral;

	/**
	 * 答案信息
	 */
	public AnswerInfoData answer;

	/**
	 * 答案id
	 */
	public long aid;

	/**
	 * 发问者的用户实例
	 */
	public UserInfoData user;

	/**
	 * 问题归属的类别的ID
	 */
	public int cid;

	/**
	 * 问题归属的类别名称
	 */
	public String category_name;
	
	public int vote_action;
	
	public boolean answered_before;					//是否回答过相同的问题
	
	public int updated_comments;
	
	public boolean commented;      //是否已经对这个回答提交过评论，
	
	public int points;           //答案被点赞的次数 
	public long mNotificationAid;
	
	public int newNotificationCount;   //通知盒子是否存在未读的问题
	
	public ImagesInfoData images;   //发送问题的 图片路径
	
	public boolean isFriendQuestion;              //是不是好友问题
	
	public String sms_text;
	
	public int closed;
	
	public boolean ask_public;                  //问题现在的状态    0私密，1公开          用于私密问题设置问题状态状态
	
	public boolean prepare_anonymity;           //准备变更问题状态
	
	public String prepare_comment;             //准备评论
	
	public AnswerInfoData.VoteAction prepare_voteAction;  //准备对回答投票
	
	public boolean isLoaded;                      //图片是否下载完成
	
	public Bitmap questionBitmap;                  //发送问题是的图片
	
	public boolean direct_question;           //为true，表示是直接提问
	

}
