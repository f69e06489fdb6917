/*
 * Resolves drawable resource ids by name through ResourceIds. There are two placeholders and four
 * action-button backgrounds, named after the four FitType values.
 */
package com.es.view.res;

import android.content.Context;

import com.es.common.ResourceIds;

/**
 * 图片资源
 */
public class DrawableIds {

	/**
	 * Each call looks the id up again through ResourceIds.getInstance, so the result is never
	 * cached here.
	 */
	public static int placeholderImage(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_zhanwei");
	}

	public static int placeholderBanner(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_banner_grey");
	}

	public static int downloadBackground(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_ad_action_download_selector");
	}

	public static int openBackground(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_ad_action_open_selector");
	}

	public static int browseBackground(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_ad_action_browse_selector");
	}

	public static int phoneBackground(Context context) {
		return ResourceIds.getInstance(context).getDrawableId("exchange_ad_action_phone_selector");
	}
}
