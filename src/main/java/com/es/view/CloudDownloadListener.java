package com.es.view;

/**
 * CloudDialog 网页中的下载链接, 同落地页一样交给 DownloadAgent 下载
 */
class CloudDownloadListener extends LandingDownloadListener {

	CloudDownloadListener(CloudDialog dialog) {
		super(dialog.context);
	}
}
