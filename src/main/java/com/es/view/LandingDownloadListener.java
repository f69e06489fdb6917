/*
 * Hands each download started from a web page to a new DownloadAgent as a bare AdItem, with mode
 * 0, position -1 and no data service.
 */
package com.es.view;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.es.common.DownloadAgent;
import com.es.model.AdItem;

/**
 * 落地页中的下载链接交给 DownloadAgent 下载
 */
class LandingDownloadListener implements DownloadListener {
	final Context context;

	LandingDownloadListener(LandingWebViewDialog dialog) {
		this(dialog.context);
	}

	LandingDownloadListener(Context context) {
		this.context = context;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		AdItem item = new AdItem();
		item.url = url;
		// guessFileName builds the title from the URL, the Content-Disposition header and the MIME
		// type.
		item.title = URLUtil.guessFileName(url, contentDisposition, mimetype);
		new DownloadAgent(context, item, 0, -1, null);
	}
}
