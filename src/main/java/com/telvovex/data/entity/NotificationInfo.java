/*
 * Counts notification extras per question id in a single shared instance. addNotifications and
 * addNotification append extras to a list per qid, removeNotifications drops a qid's list, and the
 * two count methods read the totals. Every method locks the map, so calls from different threads
 * do not interleave.
 */
package com.telvovex.data.entity;

import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.NotificationInfoData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationInfo {
	/**
	 * Each list holds every extra added for that qid, duplicates included, in the order they were
	 * added.
	 */
	public Map<Long, List<ExtraInfoData>> notificationMap;
	
	private static NotificationInfo instance;
	
	public static synchronized NotificationInfo getInstance(){
		if (instance == null) {
			instance = new NotificationInfo();
		}
		
		return instance;
	}
	private NotificationInfo(){
		notificationMap = new HashMap<Long, List<ExtraInfoData>>();
	}
	
	public void addNotifications(List<NotificationInfoData> infoDatas) {
		synchronized(notificationMap) {
			for (NotificationInfoData data : infoDatas) {
				ExtraInfoData extraData = data.extra;
				// Notifications without an extra are skipped and not counted.
				if (extraData != null) {
					if (notificationMap.containsKey(extraData.qid)) {
						List<ExtraInfoData> dataList = notificationMap.get(extraData.qid);
						dataList.add(extraData);
					} else {
						List<ExtraInfoData> dataList = new ArrayList<ExtraInfoData>();
						dataList.add(extraData);
						notificationMap.put(extraData.qid,dataList);
					}
				}
			}
		}
	}
	
	public void addNotification(ExtraInfoData extraData) {
		synchronized (notificationMap) {
			if (notificationMap.containsKey(extraData.qid)) {
				List<ExtraInfoData> dataList = notificationMap.get(extraData.qid);
				dataList.add(extraData);
			} else {
				List<ExtraInfoData> dataList = new ArrayList<ExtraInfoData>();
				dataList.add(extraData);
				notificationMap.put(extraData.qid,dataList);
			}
		}
	}
	
	/**
	 * Clears all of that question's notifications at once, so its count drops to 0.
	 */
	public void removeNotifications(long qid) {
		synchronized (notificationMap) {
			notificationMap.remove(qid);
		}
	}
	
	/**
	 * Sums the list sizes across all questions, for example one qid with 2 extras and another with
	 * 3 gives 5.
	 */
	public int getTotalNotificationNumber() {
		int result = 0;
		synchronized (notificationMap) {
			Collection<List<ExtraInfoData>> values = notificationMap.values();
			for(List<ExtraInfoData> data : values) {
				result += data.size();
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 for a qid that has no notifications or has been removed.
	 */
	public int getNewMessageNumber(long qid) {
		synchronized (notificationMap) {
			if (notificationMap.containsKey(qid)) {
				return notificationMap.get(qid).size();
			}
		}
		return 0;
	}
}
