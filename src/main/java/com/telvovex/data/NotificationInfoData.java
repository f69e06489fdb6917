/*
 * Parcelable push notification made of an Aps part and an ExtraInfoData part. getNotificationType
 * maps extra.action onto NotificationType, and getAlert returns the alert text held in aps.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfoData implements Parcelable {
	
	public static enum NotificationType
	{
		/**
		 * 我的提问有新评论
		 */
		MYQUESTION_NEW_COMMENT,
		/**
		 * 好友提问有新的建议
		 */
		FRIEND_QUESTION,
		/**
		 * 好友请求
		 */
		FRIEND_REQUEST,
		/**
		 * 提问者回复我
		 */
		ASKER_REPLY_ME,
		/**
		 * 建议人回复我的提问
		 */
		MYQUESTIN_NEW_REPLY,
		/**
		 * 建议选为有用
		 */
		MARK_HELPFUL,
		/**
		 * 未知 错误消息
		 */
		UNKNOWN
	}
	/**
	 * Action strings matched exactly against extra.action; any other value, or a null extra, gives
	 * UNKNOWN.
	 */
	public static final String NEW_COMMENT = "comment";
	public static final String NEW_REPLY = "reply";
	public static final String FRIEND_REQUEST = "friend_request";
	public static final String FRIEND_QUESTION = "friend_question";
	public static final String MARK_HELPFUL_ACTION = "mark_helpful";
	
	public Aps aps;
	public ExtraInfoData extra;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both parts are written as nested Parcelables and read back in the same order, aps then
		// extra, each with its own class loader.
		dest.writeParcelable(aps, 0);
		dest.writeParcelable(extra, 0);
	}
	
	public static final Parcelable.Creator<NotificationInfoData> CREATOR = new Creator<NotificationInfoData>() {
		
		@Override
		public NotificationInfoData[] newArray(int size) {
			return new NotificationInfoData[size];
		}
		
		@Override
		public NotificationInfoData createFromParcel(Parcel source) {
			NotificationInfoData data = new NotificationInfoData();
			data.aps = source.readParcelable(Aps.class.getClassLoader());
			data.extra = source.readParcelable(ExtraInfoData.class.getClassLoader());
			return data;
		}
	};
	
	
	/**
	 * 获取消息类型
	 * @return
	 */
	public NotificationType getNotificationType(){
		if(extra == null){
			return NotificationType.UNKNOWN;
		}else{
			// extra.action must be non-null here because equals is called on it. For a reply, by 0
			// gives ASKER_REPLY_ME and any other value gives MYQUESTIN_NEW_REPLY; for example,
			// action reply with by 1 gives MYQUESTIN_NEW_REPLY.
			if(extra.action.equals(NEW_COMMENT)){
				return NotificationType.MYQUESTION_NEW_COMMENT;
			}else if(extra.action.equals(NEW_REPLY)){
				return extra.by == 0 ?NotificationType.ASKER_REPLY_ME : NotificationType.MYQUESTIN_NEW_REPLY;
			}else if(extra.action.equals(FRIEND_REQUEST)){
				return NotificationType.FRIEND_REQUEST;
			}else if(extra.action.equals(FRIEND_QUESTION)){
				return NotificationType.FRIEND_QUESTION;
			}else if(extra.action.equals(MARK_HELPFUL_ACTION)){
				return NotificationType.MARK_HELPFUL;
			}else{
				return NotificationType.UNKNOWN;
			}
		}
	}
	
	/**
	 * 获取信息内容
	 * @return
	 */
	public String getAlert(){
		// aps must be set; a notification without an Aps part throws here.
		return aps.alert;
	}
}
