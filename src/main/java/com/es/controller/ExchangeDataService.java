/*
 * Fetches the ad list for one slot from the ad server on a background DataFetcher and hands it to
 * a listener through the fetcher's DataHandler. The public fields are read into each request, and
 * sessionId, landing_image and preload are updated from each successful reply. When the server
 * asks for preloading, a listener-less fetch parks the next batch in preloaded with its page, and
 * the next requestDataAsyn for that page uses it once instead of calling the server.
 */
package com.es.controller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.common.NetworkHelper;
import com.es.common.ParamKeys;
import com.es.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告数据服务：向广告服务器请求一个广告位的广告
 */
public class ExchangeDataService {
	public String slot_id;
	public String sessionId = "";
	public int layoutType;
	public int page_index;
	public boolean pagination;
	public String landing_image;
	public String[] keywords;

	private Context context;
	/** 服务器要求预取时，后台预取的一批广告及它所取的页，只交给请求同一页的调用 */
	private boolean preload;
	private List<AdItem> preloaded;
	private int preloadedPage;

	public ExchangeDataService() {
	}

	public ExchangeDataService(String slotId) {
		this.slot_id = slotId;
	}

	public void requestDataAsyn(Context context, ExchangeDataRequestListener listener) {
		this.context = context;
		// With ONLY_CHINESE set and a non-Chinese locale the listener gets status 0 and null at
		// once on the caller's thread, with no network call.
		if (ExchangeConstants.ONLY_CHINESE && !ContextUtils.isChineseLocale(context)) {
			listener.dataReceived(0, null);
			return;
		}
		// Wraps the listener in PreloadDataListener only when the previous successful reply asked
		// for preloading.
		DataFetcher fetcher = new DataFetcher(preload ? new PreloadDataListener(this, listener) : listener, 0);
		// A parked batch counts only if it is not null and was fetched for the current page_index;
		// it goes through the handler like a network result and is cleared, so it is used once.
		if (preloaded != null && preloadedPage == page_index) {
			fetcher.handler.obtainMessage(0, preloaded).sendToTarget();
			preloaded = null;
		} else {
			fetcher.start();
		}
	}

	/** 去掉已安装的应用 */
	public void filter(List<AdItem> ads) {
		for (Iterator<AdItem> it = ads.iterator(); it.hasNext();) {
			if (it.next().installed)
				it.remove();
		}
	}

	private List<AdItem> requestData() throws JSONException {
		if (slot_id == null)
			slot_id = ContextUtils.readUmengSlotId(context);
		JSONObject params = ContextUtils.buildRequestParams(context);
		params.put(ParamKeys.SLOT_ID, slot_id);
		params.put(ParamKeys.APP_KEY, ContextUtils.readUmengAppKey(context));
		params.put(ParamKeys.SDK_VERSION, ExchangeConstants.SDK_VERSION);
		params.put(ParamKeys.OS, ParamKeys.ANDROID);
		params.put(ParamKeys.DEVICE_MODEL, Build.MODEL);
		params.put(ParamKeys.RESOLUTION, ContextUtils.getScreenResolution(context));
		String[] access = ContextUtils.getNetworkTypes(context);
		params.put(ParamKeys.ACCESS, access[0]);
		params.put(ParamKeys.ACCESS_SUBTYPE, access[1]);
		params.put(ParamKeys.CARRIER, ContextUtils.getCarrierName(context));
		params.put(ParamKeys.LAYOUT_TYPE, layoutType);
		params.put(ParamKeys.SID, sessionId);
		if (pagination)
			params.put(ParamKeys.PAGE_LEVEL, page_index);
		if (keywords != null)
			params.put(ParamKeys.KEYWORDS, TextUtils.join(",", keywords));

		String result = NetworkHelper.postData(params.toString(), ExchangeConstants.REQUEST_URL);
		// Returns null on a failed post or a status other than 1; a non-JSON reply or a missing
		// promoters array throws JSONException, which DataFetcher.run catches and logs.
		if (result == null)
			return null;
		JSONObject json = new JSONObject(result);
		if (json.optInt(ParamKeys.STATUS) != 1)
			return null;
		// Absent fields keep the old session id and global flags, but preload falls back to false,
		// so it holds only while the server keeps asking.
		sessionId = json.optString(ParamKeys.SID, sessionId);
		landing_image = json.optString(ParamKeys.LANDING_IMAGE, null);
		preload = json.optBoolean(ParamKeys.PRELOAD);
		ExchangeConstants.show_size = json.optBoolean(ParamKeys.SHOW_SIZE, ExchangeConstants.show_size);
		ExchangeConstants.filterInstalledApp = json.optBoolean(ParamKeys.FILTER,
				ExchangeConstants.filterInstalledApp);
		JSONArray promoters = json.getJSONArray(ParamKeys.PROMOTERS);
		List<AdItem> items = new ArrayList<AdItem>();
		for (int i = 0; i < promoters.length(); i++) {
			AdItem item = new AdItem(promoters.getJSONObject(i));
			// Marks each item installed so filter can drop it later.
			item.installed = ContextUtils.isPackageInstalled(item.packageName, context);
			items.add(item);
		}
		return items;
	}

	/**
	 * 后台请求线程，结果由 DataHandler 在创建它的线程上交给 listener；listener 为 null 时是预取
	 */
	public class DataFetcher extends Thread {
		ExchangeDataRequestListener listener;
		ExchangeDataService service = ExchangeDataService.this;
		private Handler handler;

		/** retry: 调用方均传 0 */
		public DataFetcher(ExchangeDataRequestListener listener, int retry) {
			this.listener = listener;
			this.handler = new DataHandler(this);
		}

		@Override
		public void run() {
			List<AdItem> items = null;
			// Captured before the request, so a parked batch is labelled with the page it was
			// fetched for even if page_index changes meanwhile.
			int page = page_index;
			try {
				items = requestData();
			} catch (JSONException e) {
				ExchangeLogger.warn(ExchangeConstants.LOG_TAG, "Bad ad data.", e);
			}
			// A null listener marks a preload: the result, possibly null, is parked for
			// requestDataAsyn instead of posted.
			if (listener == null) {
				preloadedPage = page;
				preloaded = items;
			} else
				handler.obtainMessage(0, items).sendToTarget();
		}
	}
}
