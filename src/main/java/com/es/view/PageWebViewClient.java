/*
 * Keeps link navigation inside the activity's WebView, shows the loading view while a page loads,
 * and shows load errors as a toast.
 */
package com.es.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PageWebViewClient extends WebViewClient {
final ExchangeWebActivity activity;

PageWebViewClient(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
  // Returning true after loadUrl means every link opens in this same WebView instead of being
  // handed to another app.
  view.loadUrl(url);
  return true;
}

@Override
public void onReceivedError(WebView view, int errorCode,
          String description, String failingUrl) {
  Toast.makeText(activity.context,
"Oh no! " + description,
Toast.LENGTH_SHORT).show();
  super.onReceivedError(view, errorCode, description, failingUrl);
}

@Override
public void onPageStarted(WebView view, String url, Bitmap favicon) {
	activity.loadingView.setVisibility(View.VISIBLE);
	super.onPageStarted(view, url, favicon);
}

@Override
public void onPageFinished(WebView view, String url) {
	activity.loadingView.setVisibility(View.INVISIBLE);
	// onPageLoaded is called only when the activity's options have showImage enabled.
	if(activity.options.showImage == true) {
		activity.onPageLoaded();
	}
}

}
