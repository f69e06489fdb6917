/*
 * Resolves string resource ids by name through ResourceIds. Callers get an int id to pass to
 * setText or getString, not the text itself.
 */
package com.es.view.res;

import android.content.Context;

import com.es.common.ResourceIds;

/**
 * 文字资源
 */
public class StringIds {

	public static int openText(Context context) {
		return ResourceIds.getInstance(context).getStringId("exchange_action_open");
	}

	public static int browseText(Context context) {
		return ResourceIds.getInstance(context).getStringId("exchange_action_browse");
	}

	public static int downloadText(Context context) {
		return ResourceIds.getInstance(context).getStringId("exchange_action_download");
	}

	public static int networkErrorText(Context context) {
		return ResourceIds.getInstance(context).getStringId("exchange_network_break_alert");
	}

	/**
	 * ContainerNextPageListener sets this text on the footer once a next-page request brings no
	 * new items and some rows are off screen.
	 */
	public static int footerHint(Context context) {
		return ResourceIds.getInstance(context).getStringId("exchange_back_to_top");
	}

	public static int loading(Context context) {
		return ResourceIds.getInstance(context).getStringId("loading");
	}
}
