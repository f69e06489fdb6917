/*
 * Polls the server for notifications on a main-thread Handler, at most once every mPollTime
 * seconds, and broadcasts any batch that is not empty. onStart posts the first poll only while the
 * static started flag is false. The runnable records the send time and issues an async request.
 * Its callback, on success or error, reschedules the runnable only while the service is started
 * and not destroyed. onDestroy clears both flags and drops any queued poll, which ends the loop.
 */
package com.telvovex.activites.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telvovex.activites.R;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.NotificationInfo;
import com.telvovex.data.response.NotificationsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

/**
 * NotificationService implements the timer which requests new notifications from server every 60 seconds. 
 * It retrieves the data object when it receives a response, and sends out a broadcast with intent data.
 * 
 */
public class NotificationService extends Service{
	public static final String TAG = "NotificationService";
	public static final String NOTIFICATION_ACTION = "com.telvovex.qask.notification.action";
	public static final String INFO_DATA = "NotificationInfoData";
	/**
	 * The app_name resource id also serves as the notification id, which the receiver uses to
	 * cancel and re-post its notification.
	 */
	public static final int NOTIFICATION_ID = R.string.app_name;
	
	private DataRequestor mDataRequestor = null;
	private AsyncDataCallback mCallback = null;
	private Runnable mNotificationRunnable = null;
	private Handler mHandler = null;
	/**
	 * This value is in seconds and is multiplied by 1000 wherever it is compared with millisecond
	 * timestamps.
	 */
	private long mPollTime = 60;
	/**
	 * Set when a request is sent rather than when its reply arrives, so the time the request takes
	 * counts toward the interval.
	 */
	private long mLastPollingTime = 0;
	private NotificationInfo mNotificationInfo = null;
	/**
	 * A per-instance flag, unlike the static mIsStarted, so a late reply to a destroyed instance
	 * cannot restart polling even if a newer instance has set mIsStarted again.
	 */
	private boolean mIsDestroyed = false;
	
	private static boolean mIsStarted = false;
	
	public static boolean isStarted() {
		return mIsStarted;
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mHandler = new Handler();
		mDataRequestor = DataRequestor.getInstance(this);      
		mNotificationInfo = NotificationInfo.getInstance();
		
		mCallback = new AsyncDataCallback() {

            @Override
            public void execute(Object obj) {
            	Log.d(TAG, "success call back!");

					if (obj != null && obj instanceof NotificationsResponseData) {
						NotificationsResponseData data = (NotificationsResponseData) obj;
						NotificationInfoData[] source = data.notifications.toArray(new NotificationInfoData[data.notifications.size()]);
	                	// An empty list gives a zero-length array, and then nothing is stored or
	                	// broadcast.
	                	if (source.length > 0) {
		                	mNotificationInfo.addNotifications(data.notifications);
		                	// send broadcast
		        			Intent intent = new Intent(NOTIFICATION_ACTION);
		        			// setPackage limits delivery to receivers in this app.
		        			intent.setPackage(getPackageName());
		        			Bundle bundle = new Bundle();
		        			bundle.putParcelableArray(INFO_DATA, source);
		        			intent.putExtras(bundle);
		        			sendOrderedBroadcast(intent, null);
	                	}
					}
					// if service is running, continue new rounds. otherwise, stop
					if (isStarted() && !mIsDestroyed) {
						long curTime = System.currentTimeMillis();
						// If a request is sent at t=0 and its reply arrives at t=20s, postDelayed
						// waits 60000-20000=40000 ms, so each poll starts 60s after the previous
						// one was sent. A reply that arrives after 70s triggers the next poll at
						// once.
						if (curTime - mLastPollingTime > mPollTime * 1000) {
		                    mHandler.post(mNotificationRunnable);
						} else {
		                    mHandler.postDelayed(mNotificationRunnable, mPollTime * 1000 - (curTime - mLastPollingTime));
						}
	                    Log.d(TAG, "post delayed!!!" + (curTime - mLastPollingTime));
					}
            }

            @Override
            public void error(String message) {
            	Log.d(TAG, "error call back!");
                Log.d(TAG, message);
					// if service is running, continue new rounds. otherwise, stop
					if (isStarted() && !mIsDestroyed) {
						long curTime = System.currentTimeMillis();
						if (curTime - mLastPollingTime > mPollTime * 1000) {
		                    mHandler.post(mNotificationRunnable);
						} else {
		                    mHandler.postDelayed(mNotificationRunnable, mPollTime * 1000 - (curTime - mLastPollingTime));
						}

	                    Log.d(TAG, "post delayed!!!" + (curTime - mLastPollingTime));
					}

            }

        };
        
        mNotificationRunnable = new Runnable() {
            @Override
            public void run() {
    			Log.d(TAG, "run notification service");
        		mLastPollingTime = System.currentTimeMillis();
    			mDataRequestor.getJsonObject(DataRequestor.REQUEST_NOTIFICATION_PULL, null, mCallback);
            }
        };      
        
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "notification service onDestroy");
		synchronized (this) {
			mIsStarted = false;
			mIsDestroyed = true;
			// stop polling
			mHandler.removeCallbacks(mNotificationRunnable);
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "notification service start" + this);
		synchronized (this) {
			// Prevents repeated start calls from running several poll loops side by side.
			if (!mIsStarted) {
				// start
				mIsStarted = true;
				// force one new notification service request
				Log.d(TAG, "post a new runnable!!!!!");
				mHandler.post(mNotificationRunnable);
			}
		}
	}

}
