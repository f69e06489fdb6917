package com.es.controller;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {

	final ReportTask owner;

	CallbackHandler(ReportTask owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.callback.flip();
	}
}
