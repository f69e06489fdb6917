/*
 * Holds the list of notifications returned by the server.
 */
package com.telvovex.data.response;

import com.telvovex.data.NotificationInfoData;

import java.util.List;

public class NotificationsResponseData {
	public List<NotificationInfoData> notifications;
}
