/*
 * Starts DownloadingService with the ad item's URL and title as extras, then shows a short toast
 * from the calling context; the service decides whether a download actually begins.
 */
package com.es.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.es.controller.ExchangeDataService;
import com.es.model.AdItem;

/**
 * 开始下载一个广告应用：交给 DownloadingService 在后台下载
 */
public class DownloadAgent {

	public DownloadAgent(Context context, AdItem item, int mode, int position,
			ExchangeDataService service) {
		Intent intent = new Intent(context, DownloadingService.class);
		intent.putExtra(DownloadingService.EXTRA_URL, item.url);
		intent.putExtra(DownloadingService.EXTRA_TITLE, item.title);
		context.startService(intent);
		Toast.makeText(context, ParamKeys.DOWNLOADING_APP, Toast.LENGTH_SHORT).show();
	}
}
