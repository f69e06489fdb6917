/*
 * Timer task that stops the downloading service once no downloads remain.
 */
package com.es.common;

import java.util.TimerTask;

class StopServiceTask extends TimerTask {

	final DownloadingService service;

	StopServiceTask(DownloadingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		ExchangeLogger.debug(ExchangeConstants.LOG_TAG, "DownloadingService.TimerTask");
		// Checks the static list shared by the service class, so the service stops only when that
		// list is empty.
		if (DownloadingService.downloadList.size() <= 0) {
			ExchangeLogger.debug(ExchangeConstants.LOG_TAG, "DownloadingService.stopSelf");
			service.stopSelf();
		}
	}

}
