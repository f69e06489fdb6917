/*
 * Resolves view ids by name through ResourceIds, one static method per view, and repeats the
 * lookup on every call. The names fall into three groups: views for banners and list rows, views
 * for the full-screen list and its footer, and detail* views for the download dialog.
 */
package com.es.view.res;

import android.content.Context;

import com.es.common.ResourceIds;

/**
 * 视图 id
 */
public class ViewIds {

	public static int switcherId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_display_switch");
	}

	public static int leftSlotId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_display_first");
	}

	public static int rightSlotId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_display_second");
	}

	public static int bannerImageId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_banner_bg");
	}

	public static int flipperId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_flipper");
	}

	/**
	 * The four ids from here to bannerDescId resolve names ending in 0. They are different ids
	 * from sizeId, nameId and descId below.
	 */
	public static int iconImageId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_appIcon0");
	}

	public static int bannerTitleId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_name0");
	}

	public static int sizeId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_size0");
	}

	public static int bannerDescId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_content0");
	}

	/**
	 * imageId and iconImageId resolve different names, so they point at different views.
	 */
	public static int imageId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_icon");
	}

	public static int openTypeId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_open_type");
	}

	public static int descId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_des");
	}

	public static int nameId(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_name");
	}

	public static int fitTypeButton(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_ad_action_btn");
	}

	public static int listView(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_list");
	}

	public static int dismissButton(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_back");
	}

	public static int updateText(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_banner_more_txt");
	}

	public static int loadingImage(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_loading");
	}

	/**
	 * ExchangeWebActivity looks up its WebView under a different name, so this id does not find
	 * that activity's WebView.
	 */
	public static int webView(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_webview");
	}

	public static int detailDeveloper(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_dev");
	}

	/**
	 * detailName and detailSize resolve names that differ from nameId and sizeId, so a view found
	 * with one pair is not found with the other.
	 */
	public static int detailName(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_appname");
	}

	public static int detailSize(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_size");
	}

	public static int detailDescription(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_message");
	}

	public static int detailIcon(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_photo");
	}

	public static int detailDownload(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_ok");
	}

	/**
	 * ExchangeWebActivity looks up the same name for its close button. Android id names are shared
	 * across layouts, so both lookups return the same int.
	 */
	public static int detailCancel(Context context) {
		return ResourceIds.getInstance(context).getIdId("exchange_cancel");
	}
}
