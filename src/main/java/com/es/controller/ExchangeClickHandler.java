/*
 * Callback a host implements to receive the ad item a user selected.
 */
package com.es.controller;

import com.es.model.AdItem;

/**
 * 广告点击监听接口
 */
public interface ExchangeClickHandler {
	public void onItemSelected(AdItem item);
}
