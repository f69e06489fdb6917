/*
 * Downloads APK files in the background, one thread per URL, and shows progress in a notification
 * whose id is the URL's hash code, so each update replaces the last one. The static downloadList
 * holds the URLs in flight: onStartCommand adds to it and the thread removes from it when done.
 * Success ends in a notification that opens the package installer on the saved file, failure in an
 * error notice, and either way a StopServiceTask is scheduled on the shared timer.
 */
package com.es.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 后台下载应用，在通知栏显示进度，下载完成后点击通知安装
 */
public class DownloadingService extends Service {
	static final String EXTRA_URL = "url";
	static final String EXTRA_TITLE = "title";

	/** 正在下载的地址 */
	public static List<String> downloadList = new ArrayList<String>();

	private NotificationManager mNotificationManager;
	private Timer mTimer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or a URL already in downloadList, only shows the please-wait toast, so a
		// download in flight is not started twice; START_NOT_STICKY keeps the system from
		// restarting the service with a null intent after killing it.
		String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
		if (url == null || downloadList.contains(url)) {
			Toast.makeText(this, ParamKeys.DOWNLOADING_PLEASE_WAIT, Toast.LENGTH_SHORT).show();
		} else {
			downloadList.add(url);
			new DownloadThread(url, intent.getStringExtra(EXTRA_TITLE), url.hashCode()).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancels pending timer tasks so none runs after the service is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	private void showNotification(int id, String title, String text, int progress, PendingIntent intent) {
		ResourceIds ids = ResourceIds.getInstance(this);
		RemoteViews views = new RemoteViews(getPackageName(), ids.getLayoutId("exchange_download_notification"));
		views.setTextViewText(ids.getIdId("exchange_title"), title);
		views.setTextViewText(ids.getIdId("exchange_progress_text"), text);
		views.setProgressBar(ids.getIdId("exchange_progress_bar"), 100, progress, false);
		Notification notification = new Notification(android.R.drawable.stat_sys_download, title,
				System.currentTimeMillis());
		notification.contentView = views;
		// Progress notices get a PendingIntent around an empty Intent and stay until replaced;
		// only the final success or failure notice carries a real intent and is auto-cancelled
		// when tapped.
		notification.contentIntent = intent != null ? intent
				: PendingIntent.getActivity(this, 0, new Intent(), 0);
		if (intent != null)
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id, notification);
	}

	class DownloadThread extends Thread {
		private final String url;
		private final String title;
		private final int id;

		DownloadThread(String url, String title, int id) {
			this.url = url;
			this.title = title;
			this.id = id;
		}

		@Override
		public void run() {
			// Saves to the external storage root when mounted, else the app's private files
			// directory, under the MD5 hex of the URL plus ".apk".
			File dir = ContextUtils.isExternalStorageMounted() ? Environment.getExternalStorageDirectory()
					: getFilesDir();
			File file = new File(dir, ExchangeUtils.hashName(url) + ".apk");
			try {
				showNotification(id, title, ParamKeys.DOWNLOADING_APP, 0, null);
				URLConnection connection = new URL(url).openConnection();
				int total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count, done = 0, shown = 0;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// Updates in steps of at least ten percent: with total 1,000,000, done 105,000
					// gives 10, so the bar shows 10% and the next update waits for 20%. The long
					// multiply keeps done*100 from overflowing int above about 21 MB; an unknown
					// length (total -1) skips every update.
					if (total > 0 && done * 100L / total >= shown + 10) {
						shown = (int) (done * 100L / total);
						showNotification(id, title, shown + "%", shown, null);
					}
				}
				out.close();
				in.close();
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				showNotification(id, title, ParamKeys.DOWNLOAD_COMPLETE_TAP_TO_INSTALL, 100,
						PendingIntent.getActivity(DownloadingService.this, id, install, 0));
			} catch (Exception e) {
				ExchangeLogger.warn(ExchangeConstants.LOG_TAG, "Download failed: " + url, e);
				// Removes the partial file so a failed download leaves nothing behind.
				file.delete();
				showNotification(id, title, ParamKeys.DOWNLOAD_FAILED_CHECK_NETWORK, 0,
						PendingIntent.getActivity(DownloadingService.this, id, new Intent(), 0));
			}
			// Runs after success and failure alike, freeing the URL for a new request.
			downloadList.remove(url);
			mTimer.schedule(new StopServiceTask(DownloadingService.this), 5000);
		}
	}
}
