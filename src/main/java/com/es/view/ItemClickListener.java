/*
 * Handles a tap on a whole list row, either passing the item to the adapter's handler or reporting
 * it.
 */
package com.es.view;

import android.view.View;

import com.es.model.AdItem;
import com.es.controller.AdDataSet.AdRequest;
import com.es.controller.ExchangeReporter;

class ItemClickListener implements View.OnClickListener {
	final ExchangeAdapter adapter;
	private final AdItem item;
	private final int position; 
	private final int fitType;
	
	ItemClickListener(
			ExchangeAdapter exchangeAdapter, AdItem item, 
			int position, int type) {
		this.adapter = exchangeAdapter;
        this.item = item;
        this.position = position;
        this.fitType = type;
	}
	
	@Override
	public void onClick(View v) {
		// A handler set on the adapter receives the item. Only without one is the tap reported
		// through ExchangeReporter, using the fitType from spanForType as the slot index and a
		// false flag.
		if(adapter.clickListener != null) {
			adapter.clickListener.onItemSelected(item);
		} else {
			ExchangeReporter.handleEntryClick(
					new AdRequest(item, position), 
					adapter.context, adapter.dataService, fitType, false);
		}
	}

}
