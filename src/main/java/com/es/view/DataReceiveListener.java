/*
 * Receives the reply to an AdBannerView's data request and, when the reply holds ads, builds the
 * banner and starts flipping.
 */
package com.es.view;

import com.es.model.AdItem;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.AdDataSet;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.FlipTimer;

import java.util.List;

class DataReceiveListener implements
		ExchangeDataRequestListener {
	final AdBannerView adView;
	
	DataReceiveListener(AdBannerView banner) {
		adView = banner;
	}

	@Override
	public void dataReceived(int status, List<AdItem> items) {
		// Status 0 means the request failed; the banner is then never inflated and no timer
		// starts.
		if (status == 0) {
			ExchangeLogger.log(ExchangeConstants.LOG_TAG,
					"failed to get request data");
			return;
		}
		// controller is set even for a null or empty list, but only a non-empty list inflates the
		// banner.
		adView.controller = new AdDataSet(items);
		adView.adItems = items;
		if (adView.adItems == null || adView.adItems.size() == 0) {
			return;
		}
		adView.inflateBanner();
		// A single ad never flips, so the timer starts only for two or more.
		if (items.size() > 1) {
			new FlipTimer(adView).start();
		}
	}
}
