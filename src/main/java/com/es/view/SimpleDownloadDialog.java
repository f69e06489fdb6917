/*
 * Asks the user to confirm a download in a plain AlertDialog titled with the ad's title.
 * Confirming sends an action 3 report for the item, then starts a DownloadAgent with the same
 * page, position and service. The negative button has no listener, so it only closes the dialog.
 */
package com.es.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.es.common.DownloadAgent;
import com.es.common.ParamKeys;
import com.es.common.ResourceIds;
import com.es.controller.ExchangeDataService;
import com.es.controller.ReportThread;
import com.es.model.AdItem;

/**
 * 简单的下载确认对话框（ExchangeConstants.USE_SIMPLE_DIALOG 时代替 StyledDownloadDialog）
 */
public class SimpleDownloadDialog implements DialogInterface.OnClickListener {
	private Context context;
	private AdItem item;
	private int page;
	private int position;
	private ExchangeDataService service;

	public SimpleDownloadDialog(Context context, AdItem item, int page, int position,
			ExchangeDataService service) {
		this.context = context;
		this.item = item;
		this.page = page;
		this.position = position;
		this.service = service;
	}

	public void show() {
		new AlertDialog.Builder(context).setTitle(item.title)
				.setMessage(ResourceIds.getInstance(context).getStringId("exchange_dowloadOrNot"))
				.setPositiveButton(ParamKeys.DOWNLOAD_BUTTON, this)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** 确认下载: 上报后开始下载 */
	public void onClick(DialogInterface dialog, int which) {
		// No display style is set on this report. page is used both as the report type and as the
		// DownloadAgent's third argument.
		ReportThread rt = new ReportThread.Builder(context).setAction(3).setPosition(position)
				.setType(page).setItems(new AdItem[] { item }).setSlotId(service.slot_id)
				.setSessionId(service.sessionId).build();
		if (rt != null) {
			rt.start();
		}
		// Runs after rt.start(), so the report thread is already running when the download is set
		// up.
		new DownloadAgent(context, item, page, position, service);
	}
}
