/*
 * Shows an in-app browser. onCreate reads options from the intent and falls back to defaults when
 * they are absent. It wires four toolbar buttons to close, reload, back and forward listeners,
 * then sets up the WebView and loads the url extra. When options.showImage is true, network images
 * stay blocked until onPageLoaded lifts the block.
 */
package com.es.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.es.common.ExchangeUtils;

/**
 * 应用内浏览器：地址放在 extra "url"，选项(ExchangeOptions)放在 extra "options"
 */
public class ExchangeWebActivity extends Activity {
	Context context;
	WebView webView;
	View loadingView;
	ProgressBar progressBar;
	ExchangeOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ExchangeUtils.getResourceId(this, "layout", "exchange_clould_dialog"));
		// getParcelableExtra returns null when the intent carries no options extra.
		options = getIntent().getParcelableExtra("options");
		if (options == null)
			options = new ExchangeOptions();

		webView = (WebView) findViewById(ExchangeUtils.getResourceId(this, "id", "webView"));
		loadingView = findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_loading_view"));
		progressBar = (ProgressBar) findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_loading_progress"));
		findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_cancel"))
				.setOnClickListener(new FinishClickListener(this));
		findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_reflesh"))
				.setOnClickListener(new ReloadClickListener(this));
		findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_pre"))
				.setOnClickListener(new GoBackClickListener(this));
		findViewById(ExchangeUtils.getResourceId(this, "id", "exchange_next"))
				.setOnClickListener(new GoForwardClickListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		// showImage: 页面加载完后再加载图片
		webView.getSettings().setBlockNetworkImage(options.showImage);
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setWebViewClient(new PageWebViewClient(this));
		// The url extra is read only here, so a relaunch with a new intent does not change the
		// page.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	void onPageLoaded() {
		// Unblocks images whatever showImage was, so after this call every page in this WebView
		// loads images at once.
		webView.getSettings().setBlockNetworkImage(false);
	}
}
