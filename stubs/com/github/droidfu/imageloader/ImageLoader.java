// Stand-in for droidfu's imageloader.ImageLoader (no registry serves droidfu): downloads a bitmap off the UI thread.
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Handler messages: 1 = failed, 2 = done (obj is the Bitmap)
public class ImageLoader {

	private static int numAttempts = 3;

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	public static void setMaxDownloadAttempts(int numAttempts) {
		ImageLoader.numAttempts = numAttempts;
	}

	/**
	 * Every call downloads again with no ImageCache lookup, unlike droidfu's ImageLoader, which
	 * returns an image already in its cache without downloading.
	 */
	public static void start(final String imageUrl, final long delay, final Handler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						return;
					}
				}
				Bitmap bitmap = null;
				for (int i = 0; i < Math.max(1, numAttempts) && bitmap == null; i++) {
					// java.net.URL 走 http.proxyHost / http.proxyPort
					try {
						InputStream in = new URL(imageUrl).openStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						bitmap = null;
					}
				}
				handler.sendMessage(Message.obtain(handler, bitmap != null ? 2 : 1, bitmap));
			}
		});
	}
}
