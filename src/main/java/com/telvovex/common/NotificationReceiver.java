/*
 * Callbacks that NotificationServiceHelper calls, one per notification type it dispatches, each
 * given the NotificationInfoData read from the broadcast.
 */
package com.telvovex.common;

import com.telvovex.data.NotificationInfoData;

public interface NotificationReceiver {
	public void questionNewComment(NotificationInfoData info);
	public void questionReply(NotificationInfoData info);
	public void friendQuestion(NotificationInfoData info);
	public void friendRequest(NotificationInfoData info);
	public void answerReply(NotificationInfoData info);
	public void makeHelpful(NotificationInfoData info);	
}
