/*
 * Delivers fetched ads to the fetcher's listener on the handler's thread, with status 1 and the
 * list on success or status 0 and null otherwise.
 */
package com.es.controller;

import android.os.Handler;
import android.os.Message;

import com.es.common.ExchangeConstants;
import com.es.model.AdItem;

import java.util.List;

class DataHandler extends Handler {
	final ExchangeDataService.DataFetcher fetcher;

	DataHandler(ExchangeDataService.DataFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no listener set, the message is dropped.
		if (fetcher.listener != null) {
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<AdItem> ads = (List<AdItem>) msg.obj;
				// When the global flag is on, the list goes through the service's filter before it
				// reaches the listener.
				if (ExchangeConstants.filterInstalledApp)
					fetcher.service.filter(ads);
				fetcher.listener.dataReceived(1, ads);
			} else {
				fetcher.listener.dataReceived(0, null);
			}
		}
	}
}
