/*
 * Turns a click on an ad into an action and starts a background report of it. `handleEntryClick`
 * checks, in order, whether the app is already installed, whether the URL uses the `sdk` or
 * `telephone` scheme, and finally the ad's action type. Each branch builds a `ReportThread` tagged
 * with the slot and session of the given service and starts it when the builder returns one. Then
 * it launches the app, shows a nested list, dials, downloads, shows a dialog, opens a web view or
 * opens the URL.
 */
package com.es.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.es.model.AdItem;
import com.es.common.ContextUtils;
import com.es.common.DownloadAgent;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeUtils;
import com.es.view.ExchangeListDialog;
import com.es.view.LandingWebViewDialog;
import com.es.view.SimpleDownloadDialog;
import com.es.view.StyledDownloadDialog;

/**
 * 广告点击上报相关接口
 */
public class ExchangeReporter {

	/**
	 * 开始下载
	 * 
	 * @param context
	 *            -> context
	 * @param it
	 *            -> ad
	 */
	private static void startDownload(Context context,
			ExchangeDataService service, int index, AdItem it) {

		// Every report names one ad and the page or index it came from; only action, source and
		// page differ between branches.
		ReportThread report_thread = new ReportThread.Builder(context)
				.setAction(7).setCategory(0).setSource(3)
				.setPage(index).setItems(new AdItem[] { it }).setSlotId(service.slot_id)
				.setSessionId(service.sessionId).build();

		if (report_thread != null) {
			report_thread.start();
		}

		/** 开始文件下载 */
		new DownloadAgent(context, it, index, 0, service);
	}

	/**
	 * 处理广告项的点击操作
	 * 
	 * @param item
	 *            -> 选中项
	 * @param parentContext
	 *            -> context
	 * @param currentPage
	 *            -> current
	 * @param preferInstall
	 *            -> 优先下载：true
	 */
	public static void handleItemClick(AdItem item, Context parentContext,
			ExchangeDataService service, int currentPage, boolean preferInstall) {
		// An index of -1 means the item has no position in a data set.
		handleEntryClick(new AdDataSet.AdRequest(item, -1), parentContext,
				service, currentPage, preferInstall);
	}

	private static void showDialog(AdDataSet.AdRequest entry,
			Context parentContext, ExchangeDataService service,
			int currentPage, AdItem ad) {
		ReportThread report_thread = new ReportThread.Builder(parentContext)
				.setAction(2).setCategory(0).setSource(3)
				.setPage(currentPage).setItems(new AdItem[] { ad }).setSlotId(service.slot_id)
				.setSessionId(service.sessionId).build();

		if (report_thread != null) {
			report_thread.start();
		}

		if (ExchangeConstants.USE_SIMPLE_DIALOG) {
			new SimpleDownloadDialog(parentContext, ad, currentPage,
					entry.index, service).show();
		} else {
			// The style is looked up by name in the host app's resources, and `getIdentifier`
			// gives 0 when no such style exists.
			int styleId = parentContext
					.getResources()
					.getIdentifier("exchange_dialog_download_window", "style",
							parentContext.getPackageName());
			new StyledDownloadDialog(parentContext, ad, currentPage,
					entry.index, service, styleId).show();
		}
	}

	public static void handleEntryClick(AdDataSet.AdRequest entry,
			Context parentContext, ExchangeDataService service,
			int currentPage, boolean preferInstall) {
		AdItem ad = entry.item;
		// An installed package wins over every other branch, even the URL scheme, so the ad's URL
		// is never parsed in that case.
		if (ContextUtils.isPackageInstalled(ad.packageName, parentContext)) {
			/** 已安装的应用 */
			installOrLaunch(parentContext, service, currentPage, ad);
			return;
		}

		Uri uri = Uri.parse(ad.url);
		String scheme = uri.getScheme();
		if (scheme != null && scheme.equalsIgnoreCase("sdk")) {
			String id = uri.getAuthority();

			ExchangeDataService customService = new ExchangeDataService(id);
			customService.layoutType = 7;
			ExchangeListDialog.showList(parentContext, customService, null);
			return;
		}

		/** telephone */
		if (scheme != null && scheme.equalsIgnoreCase("telephone")) {

			/** 号码取自 uri 的 authority */
			String tel_number = uri.getAuthority();
			final Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + tel_number));
			parentContext.startActivity(intent);
			return;
		}

		/** 普通广告的处理 ... */
		int actype = ad.actionType;
		// Action type 0 normally opens the download dialog; `preferInstall` skips that and starts
		// the download directly.
		if (actype == 0 && preferInstall == true) {
			/** 预先安装位优先打开下载 */
			actype = 1;
		}

		switch (actype) {
		/** 下载行为 */
		case 1:
			startDownload(parentContext, service, currentPage, ad);
			break;
		/** 浏览行为 */
		case 2:
		case 4:
			openWebView(parentContext, service, currentPage, ad);
			break;
		case 0:
			showDialog(entry, parentContext, service, currentPage, ad);
			break;
		case 3:
			openUrl(parentContext, service, currentPage, ad);
			break;
		/** 其它 */
		default:

			break;
		}
	}

	private static void openUrl(Context parentContext,
			ExchangeDataService service, int currentPage, AdItem ad) {
		ReportThread report_thread = new ReportThread.Builder(parentContext)
				.setAction(2).setCategory(0).setSource(3)
				.setPage(currentPage).setItems(new AdItem[] { ad }).setSlotId(service.slot_id)
				.setSessionId(service.sessionId).build();

		if (report_thread != null) {
			report_thread.start();
		}

		Uri content_url = Uri.parse(ad.url);

		// The URL goes to whatever activity the system resolves for viewing it, not to an in-app
		// view.
		parentContext.startActivity(new Intent(Intent.ACTION_VIEW, content_url));
	}

	private static void openWebView(Context parentContext,
			ExchangeDataService service, int currentPage, AdItem mLastItem) {
		ReportThread report_thread = new ReportThread.Builder(parentContext)
				.setAction(2).setCategory(0).setSource(3)
				.setPage(currentPage).setItems(new AdItem[] { mLastItem }).setSlotId(service.slot_id)
				.setSessionId(service.sessionId).build();

		if (report_thread != null) {
			report_thread.start();
		}

		// Unlike `openUrl`, the page opens inside this app in a dialog.
		new LandingWebViewDialog(parentContext, mLastItem.url).show();
	}

	/**
	 * 打开广告条目的点击处理. .
	 * 
	 * @param parentContext
	 *            -> ...
	 * @param currentPage
	 *            -> current
	 * @param mLastItem
	 *            -> 最后Item
	 */
	private static void installOrLaunch(Context parentContext,
			ExchangeDataService service, int currentPage, AdItem mLastItem) {

		/** 点击上报. */
		ReportThread report_thread = new ReportThread.Builder(parentContext)
				.setAction(5).setCategory(0).setSource(0)
				.setPage(currentPage).setItems(new AdItem[] { mLastItem })
				.setSlotId(service.slot_id).setSessionId(service.sessionId).build();

		if (report_thread != null) {
			report_thread.start();
		}

		// With no launch target, the app is started by its package name.
		if (ExchangeUtils.isEmpty(mLastItem.launchTarget)) {
			/** 没有目标则按包名启动应用 */
			ExchangeUtils.launchApp(parentContext, mLastItem.packageName);
		} else {
			/** 否则打开目标 */
			ExchangeUtils.openTarget(parentContext, mLastItem.launchTarget);
		}
	}

}
