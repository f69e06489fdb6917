package com.es.controller;

/**
 * 列表对话框的结束监听（ExchangeListDialog.moreFinishListener 的类型）
 */
public interface MoreFinishListener {
}
