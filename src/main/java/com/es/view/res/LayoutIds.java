/*
 * Resolves layout resource ids by name through ResourceIds, one static method per layout, with
 * every lookup done again on each call.
 */
package com.es.view.res;

import android.content.Context;

import com.es.common.ResourceIds;

/**
 * 布局资源
 */
public class LayoutIds {

	public static int bannerLayout(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_banner");
	}

	public static int exchangeListLayout(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_full_screen_list");
	}

	/**
	 * The string looked up here does not match the method name. When renaming layouts, search for
	 * the resource name string and not for listItem.
	 */
	public static int listItem(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_container_banner");
	}

	public static int loadingFooter(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_container_banner_more");
	}

	public static int headerLayout(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_recom_header");
	}

	public static int landingLayout(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_webview_landing_page");
	}

	public static int detailDialog(Context context) {
		return ResourceIds.getInstance(context).getLayoutId("exchange_download_dialog");
	}
}
