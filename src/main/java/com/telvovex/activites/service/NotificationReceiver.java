package com.telvovex.activites.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.telvovex.activites.MainActivity;
import com.telvovex.activites.R;
import com.telvovex.data.NotificationInfoData;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = "Test";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(NotificationService.NOTIFICATION_ACTION)) {
			Parcelable[] datas = intent.getParcelableArrayExtra(NotificationService.INFO_DATA);
			NotificationInfoData[] source = new NotificationInfoData[datas.length];
			for (int i = 0; i < datas.length; i++) {
				source[i] = (NotificationInfoData) datas[i];
			}
			showNotification(source, context);
		}
	}

	protected void showNotification(NotificationInfoData[] source,
			Context context) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = 
			(NotificationManager) context.getSystemService(ns);


		Log.d(TAG, "notification!!!");
		CharSequence contentTitle = "QAsk";

		StringBuffer buf = new StringBuffer();

		// append the alert of the latest notification
		if (source != null && source.length > 0) {
			buf.append(source[source.length - 1].getAlert());
		}

		//  Creates an Intent for MainActivity.  The Intent
		//  will be fired when the Notification is clicked.
		Intent intent = new Intent(context, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArray(NotificationService.INFO_DATA, source);
		intent.putExtras(bundle);

		// FLAG_UPDATE_CURRENT: This flag indicates that if the described
		// PendingIntent already exists, then keep it but replace its extra
		// data with what is in this new Intent.
		PendingIntent contentIntent = 
			PendingIntent.getActivity(context, 0, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence notificationText = 
			buf.toString().subSequence(0, buf.toString().length());

		// Setup Notification
		Notification notif = new Notification(R.drawable.notification_2x, 
				notificationText, System.currentTimeMillis());
		notif.defaults |= Notification.DEFAULT_SOUND;

		//  Set the information for the views in the notification.
		notif.setLatestEventInfo(context, contentTitle, notificationText, 
				contentIntent);

		//  Clear notification area.
		mNotificationManager.cancel(NotificationService.NOTIFICATION_ID);

		//  Send the notification.
		//  The app name string id serves as the notification id,
		//  which is also used to cancel it.
		mNotificationManager.notify(NotificationService.NOTIFICATION_ID, notif);

	}

}
