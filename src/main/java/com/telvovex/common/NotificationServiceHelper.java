/*
 * A singleton that listens for the broadcast action built in setupBroadcastReceiver, reads the
 * NotificationInfoData array from the intent and calls the matching method on each registered
 * NotificationReceiver. The receiver set is changed under the instance lock. The broadcast
 * receiver must be registered with a Context and later unregistered with a Context.
 * CommonNotificationReceiver is a default that asks LoginUserInfo to reload data and shows a star
 * view for helpful marks.
 */
package com.telvovex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;

import java.util.HashSet;
import java.util.Set;

public class NotificationServiceHelper {
	private static NotificationServiceHelper mInstance;
	/**
	 * A HashSet keeps a receiver registered twice as a single entry, so it is called once per
	 * notification.
	 */
	private Set<NotificationReceiver> mNotificationReceivers = new HashSet<NotificationReceiver>();
	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;
	
	/**
	 * The filter and receiver exist from construction, so the register calls never pass null
	 * objects.
	 */
	private NotificationServiceHelper() {
		setupBroadcastReceiver();
	}
	
	public static NotificationServiceHelper getInstance() {
		if(mInstance == null) {
			mInstance = new NotificationServiceHelper();
		}
		
		return mInstance;
	}

	public void registerNotificationReceiver(NotificationReceiver notificationReceiver) {
		if(notificationReceiver != null) {
			synchronized (this) {
				mNotificationReceivers.add(notificationReceiver);
			}
		}
	}
	
	public void removeNotificationReceiver(NotificationReceiver notificationReceiver) {
		synchronized (this) {
			mNotificationReceivers.remove(notificationReceiver);
		}
	}
	
	public void registerBroadcastReveiver(Context context) {
		if(context != null) {
			// The same receiver object is registered with whichever context is given.
			context.registerReceiver(mReceiver, mIntentFilter);
		}
	}
	
	public void unregisterBroadcastReceiver(Context context) {
		if(context != null) {
			// Android throws IllegalArgumentException if this receiver is not registered with that
			// context.
			context.unregisterReceiver(mReceiver);
		}
	}
	
	private void setupBroadcastReceiver() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.telvovex.qask.notification.action");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null) {
					Parcelable[] parcelableArray = intent.getParcelableArrayExtra("NotificationInfoData");
					if(parcelableArray != null && parcelableArray.length > 0) {
						for(Parcelable eachParcelableData : parcelableArray) {
							// Each array element is cast directly; an element of another type
							// throws ClassCastException.
							NotificationInfoData notificationInfoData = (NotificationInfoData)eachParcelableData;
							if(notificationInfoData != null) {
								switch(notificationInfoData.getNotificationType()) {
									case MYQUESTION_NEW_COMMENT:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.questionNewComment(notificationInfoData);
										}
										break;
									case FRIEND_QUESTION:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.friendQuestion(notificationInfoData);
										}
										break;
									case FRIEND_REQUEST:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.friendRequest(notificationInfoData);
										}
										break;
									// ASKER_REPLY_ME goes to answerReply and MYQUESTIN_NEW_REPLY
									// to questionReply; other types reach the default branch and
									// are ignored.
									case ASKER_REPLY_ME:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.answerReply(notificationInfoData);
										}
										break;
									case MYQUESTIN_NEW_REPLY:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.questionReply(notificationInfoData);
										}
										break;
									case MARK_HELPFUL:
										for(NotificationReceiver  eachNotificationReceiver : mNotificationReceivers) {
											eachNotificationReceiver.makeHelpful(notificationInfoData);
										}
										break;
									default:
										break;
								}
							}
						}
					}
					// With at least one receiver registered, the broadcast is stopped here;
					// abortBroadcast only takes effect for an ordered broadcast.
					if(!mNotificationReceivers.isEmpty()) {
						abortBroadcast();
					}
				}
			}
		};
	}
	public static class CommonNotificationReceiver implements NotificationReceiver {
		private Context context;
		/**
		 * Outside code must supply a Context, because the no-argument constructor is private.
		 */
		private CommonNotificationReceiver() {
			
		}
		public CommonNotificationReceiver(Context context) {
			this.context = context;
		}
		/**
		 * questionNewComment, questionReply and answerReply do nothing here; only friend
		 * questions, friend requests and helpful marks trigger work.
		 */
		@Override
		public void questionNewComment(NotificationInfoData info) {
			
		}

		@Override
		public void questionReply(NotificationInfoData info) {
			
		}

		@Override
		public void friendQuestion(NotificationInfoData info) {
			LoginUserInfo.getInstance().requestFriendsQuestion(context,null,true);
		}

		@Override
		public void friendRequest(NotificationInfoData info) {
			LoginUserInfo.getInstance().getFriendRequests(context,null,true);
		}

		@Override
		public void answerReply(NotificationInfoData info) {
			
		}

		@Override
		public void makeHelpful(NotificationInfoData info) {
			// The star view is shown only when a context is set and the alert text is not empty.
			if ((context != null) && (!TextUtils.isEmpty(info.getAlert()))) {
				ShowAddStarNotificationViewUtils.showAddStarNotificationView(context,info.getAlert());
			}
		}
	}
}
