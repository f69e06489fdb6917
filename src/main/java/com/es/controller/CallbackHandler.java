/*
 * Calls `flip()` on the owning timer's callback whenever any message arrives.
 */
package com.es.controller;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {

	final FlipTimer owner;

	CallbackHandler(FlipTimer owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.callback.flip();
	}
}
