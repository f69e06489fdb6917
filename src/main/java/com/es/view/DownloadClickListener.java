/*
 * Handles a tap on a list row's button by passing that row's item and position to
 * ExchangeReporter. The list position serves as the slot index, and the flag is true, whereas
 * banner and row clicks pass false.
 */
package com.es.view;

import android.view.View;

import com.es.model.AdItem;
import com.es.controller.AdDataSet.AdRequest;
import com.es.controller.ExchangeReporter;

class DownloadClickListener implements View.OnClickListener {
	final ExchangeAdapter adapter;
	private final AdItem item;
	private final int position; 
	
	DownloadClickListener(
			ExchangeAdapter exchangeAdapter, AdItem item, int position) {
		this.adapter = exchangeAdapter;
        this.item = item;
        this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		ExchangeReporter.handleEntryClick(
                new AdRequest(item, position),
                adapter.context, adapter.dataService, position, true);
	}

}
