package com.es.controller;

import com.es.model.AdItem;

import java.util.List;

class FilteringDataListener implements ExchangeDataRequestListener {

	final ExchangeDataService service;
	private final ExchangeDataRequestListener listener;

	FilteringDataListener(ExchangeDataService service,
			ExchangeDataRequestListener listener) {
		this.service = service;
		this.listener = listener;
	}

	@Override
	public void dataReceived(int dr_state, List<AdItem> ads) {

		if (dr_state == 1) {
			listener.dataReceived(dr_state, ads);
			/** 回调后在后台再次拉取，不带监听 */
			service.new DataFetcher(null, 0).start();
		} else {
			/** 失败时带监听重新拉取 */
			service.new DataFetcher(listener, 0)
					.start();
		}

	}
}
