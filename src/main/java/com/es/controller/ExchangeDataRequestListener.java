package com.es.controller;

import com.es.model.AdItem;

import java.util.List;

/**
 * 广告数据请求回调: status 1 成功, 0 失败(items 为 null)
 */
public interface ExchangeDataRequestListener {
	public void dataReceived(int status, List<AdItem> items);
}
