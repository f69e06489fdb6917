package com.es.controller;

/**
 * Implemented by views that can change to their next content when asked.
 */
public interface ExchangeView {
	public void flip();
}
