/*
 * Sets up a ListView with an ExchangeAdapter over its own copy of the items. Callers can then
 * append items, set a click handler and listen for row kinds.
 */
package com.es.view;

import android.content.Context;
import android.widget.ListView;

import com.es.model.AdItem;
import com.es.controller.ExchangeClickHandler;
import com.es.controller.ExchangeDataService;

import java.util.ArrayList;
import java.util.List;

public class ExchangeListController {
	
	private ExchangeAdapter adapter;
	private List<AdItem> items;
	private int position;
	private ExchangeDataService dataService;
	
	public ExchangeListController(
			ListView listView, Context context, int layoutRes, boolean showHeader,
            List<AdItem> items, int position, ExchangeDataService service) {
		this.position = position;
		this.dataService = service;
		// Copied so that addItems changes this list, which the adapter displays, and never the
		// caller's list.
		this.items = new ArrayList<AdItem>();
        this.items.addAll(items);
        adapter = new ExchangeAdapter(
                context, android.R.layout.simple_list_item_checked, this.items, layoutRes, showHeader, this.position, this.dataService);
        listView.setAdapter(adapter);        
        // Lets focusable children, such as row buttons, take focus inside the list.
        listView.setItemsCanFocus(true);
	}
	
	public ExchangeAdapter getAdapter() { return adapter;}
	
	public void setClickHandler(ExchangeClickHandler handler) {
		adapter.clickListener = handler;
	}
	
	public void setAdapterListener(ExchangeViewManager.AdapterListener listener) {
		if(adapter != null)
			adapter.setAdapterListener(listener);
	}
	
	/**
	 * Items of type 1 are skipped. Each accepted item triggers its own notifyDataSetChanged, and
	 * an empty list changes nothing.
	 */
	public void addItems(List<AdItem> items) {
		for(AdItem item: items) {
			if(item.type != 1) {
				this.items.add(item);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
