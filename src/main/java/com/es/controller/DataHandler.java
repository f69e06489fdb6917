package com.es.controller;

import android.os.Handler;
import android.os.Message;

import com.es.common.ExchangeConstants;
import com.es.model.AdItem;

import java.util.List;

class DataHandler extends Handler {
	final ExchangeDataService.DataFetcher holder;

	DataHandler(ExchangeDataService.DataFetcher holder) {
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		if (holder.listener != null) {
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<AdItem> ads = (List<AdItem>) msg.obj;
				if (ExchangeConstants.filterInstalledApp)
					holder.service.filter(ads);
				holder.listener.dataReceived(1, ads);
			} else {
				holder.listener.dataReceived(0, null);
			}
		}
	}
}
