/*
 * Forwards a successful result, then starts a listener-less DataFetcher that parks the next batch
 * in the service; on failure it fetches once more with the plain listener, which then gets that
 * result.
 */
package com.es.controller;

import com.es.model.AdItem;

import java.util.List;

class PreloadDataListener implements ExchangeDataRequestListener {

	final ExchangeDataService service;
	private final ExchangeDataRequestListener listener;

	PreloadDataListener(ExchangeDataService service,
			ExchangeDataRequestListener listener) {
		this.service = service;
		this.listener = listener;
	}

	@Override
	public void dataReceived(int status, List<AdItem> ads) {

		if (status == 1) {
			listener.dataReceived(status, ads);
			/** 回调后在后台再次拉取，不带监听 */
			service.new DataFetcher(null, 0).start();
		} else {
			/** 失败时带监听重新拉取 */
			service.new DataFetcher(listener, 0)
					.start();
		}

	}
}
