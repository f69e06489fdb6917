/*
 * Serializable set of five notification switches, one per kind of event.
 */
package com.telvovex.data;

import java.io.Serializable;

public class UserNotificationSwitchData implements Serializable{

	private static final long serialVersionUID = 6757861541138096760L;
	
	/**
	 * 有人有新请求时是否提醒
	 */
	public boolean friend_request;

	/**
	 * 有人在我的问题下加了新回复时是否提醒
	 */
	public boolean comment;

	/**
	 * 有人对我加了新回复就否提醒
	 */
	
	public boolean reply;

	/**
	 * 有人对我的友问友答问时是否提醒
	 */
	public boolean friend_question;

	/**
	 * 当有人认	知我的回答时是否提醒
	 */
	public boolean mark_helpful;
	
	/**
	 * True when at least one of the five switches is on; false only when all are off.
	 */
	public boolean haveNotification() {
		return comment || reply || friend_request || friend_question || mark_helpful;
	}
	
	
	
}
