/*
 * Builds an ad report as JSON with Builder and sends it on its own thread: run merges
 * ContextUtils.buildRequestParams with the report's fields, which replace any key of the same
 * name, and posts the result to REPORT_URL, ignoring the reply. build returns null unless
 * promoters were set, so callers check before calling start.
 */
package com.es.controller;

import android.content.Context;

import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.NetworkHelper;
import com.es.common.ParamKeys;
import com.es.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 广告报表：在后台把一次展示或点击上报给广告服务器
 */
public class ReportThread extends Thread {
	private Context context;
	private JSONObject report;

	private ReportThread(Context context, JSONObject report) {
		this.context = context;
		this.report = report;
	}

	@Override
	public void run() {
		JSONObject params = ContextUtils.buildRequestParams(context);
		try {
			for (Iterator<String> keys = report.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, report.get(key));
			}
		} catch (JSONException e) {
			// A JSONException while merging drops the whole report without posting.
			return;
		}
		NetworkHelper.postData(params.toString(), ExchangeConstants.REPORT_URL);
	}

	public static class Builder {
		private Context context;
		private JSONObject report = new JSONObject();

		public Builder(Context context) {
			this.context = context;
			// Every report starts with action 0 until setAction replaces it.
			put(ParamKeys.ACTION_TYPE, 0);
		}

		/**
		 * A JSONException from put is swallowed and the field left out, so chained calls never
		 * throw.
		 */
		private Builder put(String key, Object value) {
			try {
				report.put(key, value);
			} catch (JSONException e) {
			}
			return this;
		}

		/** 行为: 0 展示, 2 点击, 3 确认下载, 5 打开已安装应用, 7 直接下载 */
		public Builder setAction(int action) {
			return put(ParamKeys.ACTION_TYPE, action);
		}

		/**
		 * Alias of setAction; setPageIndex, setReportType, setStyle and setSlotIndex likewise
		 * write the same keys as setPage, setDisplayStyle and setType.
		 */
		public Builder setActionType(int action) {
			return setAction(action);
		}

		public Builder setCategory(int category) {
			return put(ParamKeys.CATEGORY, category);
		}

		public Builder setSource(int source) {
			return put(ParamKeys.SOURCE, source);
		}

		public Builder setPage(int page) {
			return put(ParamKeys.PAGE_LEVEL, page);
		}

		public Builder setPageIndex(int page) {
			return setPage(page);
		}

		public Builder setPosition(int position) {
			return put(ParamKeys.ACTION_INDEX, position);
		}

		public Builder setDisplayStyle(int style) {
			return put(ParamKeys.DISPLAY_STYLE, style);
		}

		public Builder setReportType(int style) {
			return setDisplayStyle(style);
		}

		/** 布局类型(广告位样式) */
		public Builder setType(int layoutType) {
			return put(ParamKeys.LAYOUT_TYPE, layoutType);
		}

		public Builder setStyle(int layoutType) {
			return setType(layoutType);
		}

		public Builder setSlotIndex(int layoutType) {
			return setType(layoutType);
		}

		public Builder setMaxItems(int maxItems) {
			return put("max_items", maxItems);
		}

		public Builder setItems(AdItem[] items) {
			return setItems(Arrays.asList(items));
		}

		public Builder setItems(List<AdItem> items) {
			// A null or empty list leaves promoters unset, which makes build return null;
			// otherwise only each item's identifier is sent.
			if (items == null || items.isEmpty())
				return this;
			JSONArray promoters = new JSONArray();
			for (AdItem item : items)
				promoters.put(item.identifier);
			return put(ParamKeys.PROMOTERS, promoters);
		}

		public Builder setSlotId(String slotId) {
			return put(ParamKeys.SLOT_ID, slotId);
		}

		public Builder setSessionId(String sessionId) {
			return put(ParamKeys.SID, sessionId);
		}

		/** 没有广告项时不上报，返回 null */
		public ReportThread build() {
			// The thread gets the builder's own JSONObject, so setters called after build change
			// the report until run reads it.
			return report.has(ParamKeys.PROMOTERS) ? new ReportThread(context, report) : null;
		}
	}
}
