/*
 * Shows the terms-of-service page: onCreate inflates a layout holding a WebView and loads the
 * fixed TERM_URL into it, with no other state or callbacks.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 服务条款
 */
public class TermViewActivity extends Activity {
	/** 服务条款页面 */
	public static final String TERM_URL = "http://api.askapp.example/misc/terms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_term);
		((WebView) findViewById(R.id.webview)).loadUrl(TERM_URL);
	}
}
