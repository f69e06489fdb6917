package com.es.view;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.es.common.DownloadAgent;
import com.es.model.AdItem;

/**
 * CloudDialog 网页中的下载链接交给 DownloadAgent 下载
 */
class CloudDownloadListener implements DownloadListener {
	final CloudDialog dialog;

	CloudDownloadListener(CloudDialog dialog) {
		this.dialog = dialog;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		AdItem item = new AdItem();
		item.url = url;
		item.title = URLUtil.guessFileName(url, contentDisposition, mimetype);
		new DownloadAgent(dialog.context, item, 0, -1, null);
	}
}
