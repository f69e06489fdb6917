/*
 * Serializable answer record that turns its int flags into booleans, a display comment and a vote
 * icon. closed, is_new and blocked count only when exactly 1, helpful only when 0, new_replies
 * when above 0, and vote_action is matched against VoteAction ordinals. Two answers are equal, and
 * hash alike, by aid alone.
 */
package com.telvovex.data;

import android.content.Context;
import android.text.TextUtils;

import com.telvovex.activites.R;
import com.telvovex.common.Utils;

import java.io.Serializable;

public class AnswerInfoData implements Serializable {
	
	private static final long serialVersionUID = 818207997446118352L;

	/**
	 * vote_action is compared with these ordinals, so NEUTRAL is 0, POSITIVE 1 and NEGATIVE 2;
	 * reordering the constants changes which icon is picked.
	 */
	public enum VoteAction
	{
		NEUTRAL,POSITIVE,NEGATIVE
	}
	/**
	 * 
	 * aid
	 */
	public long aid;
	/**
	 * 
	 * qid
	 */
	public long qid;
	/**
	 * 
	 * uid
	 */
	public long uid;
	/**
	 *关闭标识
	 */
	public int closed;
	/**
	 * 屏蔽标识
	 */
	public int blocked;
	/**
	 * 评论
	 */
	public String comment;
	/**
	 * 时间戳
	 */
	public long time;
	/**
	 * 新增回帖
	 */
	public int new_replies;
	/**
	 * 选为有用
	 */
	public int helpful;
	/**
	 * 新建
	 */
	public int is_new;
	/**
	 * 建议人意见
	 */
	public int vote_action;
	/**
	 * 用户信息
	 */
	public UserInfoData user;
	/**
	 * 网址
	 */
	public String url;
	/**
	 * 是否已关闭
	 * @return
	 */
	public boolean isClosed(){
		return this.closed == 1;
	}
	/**
	 * 是否是匿名用户发起的问题
	 * @return
	 */
	public boolean isAnonymous() {
		return this.uid == 0;
	}
	/**
     * 是否是自己
     * @param context
     * @return
     */
    public boolean isMe(Context context)
    {
    	// A null user counts as the current user; otherwise the numeric uid is turned into a
    	// string and compared with the UID string Utils returns for this context.
    	if(user == null || String.valueOf(user.uid).equals(Utils.getUserUID(context))){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 根据建议人意见变化投票图片
     * @return
     */
    public int getVoteIconByVoteAction()
    {
		// Verified users get the blue set, unverified advisors the star set, and others the plain
		// set; any vote_action other than 1 or 2, say 0 or 7, takes the neutral branch. user must
		// be non-null here.
		if(vote_action == VoteAction.POSITIVE.ordinal()){
			return user.verified ? R.drawable.icon_blue_upstar_2x : user.is_advisor ? R.drawable.icon_agree_star_2x : R.drawable.icon_agree_small_android_2x;
		}else if (vote_action == VoteAction.NEGATIVE.ordinal()){
			return user.verified ? R.drawable.icon_blue_downstar_2x: user.is_advisor ?  R.drawable.icon_disagree_star_2x : R.drawable.icon_disagree_small_android_2x;
		}else{
			return user.verified ? R.drawable.icon_blue_hestar_2x : user.is_advisor ? R.drawable.icon_neutral_star_2x : R.drawable.icon_neutral_big_android_2x;
		}
    }
    
    /**
     * 获得评论
     * @return
     */
    public String getComment(Context context){
    	// When blocked is 1 this returns a localized removal message instead of the stored comment
    	// text.
    	return this.blocked == 1 ? context.getString(R.string.comment_delete_byAsker) : this.comment;
    }
    /**
     * 是否含有评论
     * @return
     */
    public boolean hasComment(){
    	if(!TextUtils.isEmpty(comment)){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 是否能够加星*/
		public boolean canAddStar(){
			return this.helpful == 0;
		}
		
		/**
		 * 是否为新的回复
		 * @return
		 */
		public boolean isNewAnswer(){
			return this.is_new == 1;
		}
		
		/**
		 * 是否有新评论
		 * @return
		 */
		public boolean hasNewReplies(){
			return this.new_replies > 0;
		}
		
		@Override
		public int hashCode() {
			// The long aid is cut to its low 32 bits, so distinct aids can share a hash while
			// equals still separates them.
			return (int)aid;
		}
		@Override
		public boolean equals(Object o) {
			boolean result = false;
	    	if(o != null && o instanceof AnswerInfoData){
	    		AnswerInfoData data = (AnswerInfoData)o;
	    		if(this.aid == data.aid){
	    			result = true;
	    		}
	    	}
	    	return result;
		}
    
    
    
	
}
