/*
 * Sleeps REFRESH_INTERVAL milliseconds, then sends an empty message 0 to its CallbackHandler; an
 * interrupt during the sleep ends the thread with no message.
 */
package com.es.controller;

import com.es.common.ExchangeConstants;

/**
 * 定时器：等待 REFRESH_INTERVAL 后在主线程回调 ExchangeView.flip()
 */
public class FlipTimer extends Thread {
	ExchangeView callback;
	private CallbackHandler handler;

	public FlipTimer(ExchangeView callback) {
		this.callback = callback;
		this.handler = new CallbackHandler(this);
	}

	@Override
	public void run() {
		try {
			sleep(ExchangeConstants.REFRESH_INTERVAL);
		} catch (InterruptedException e) {
			return;
		}
		handler.sendEmptyMessage(0);
	}
}
