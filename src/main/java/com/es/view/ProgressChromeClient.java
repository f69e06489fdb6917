/*
 * Copies the WebView's loading progress, reported from 0 to 100, into the activity's progress bar.
 */
package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
final ExchangeWebActivity activity;

ProgressChromeClient(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public void onProgressChanged(WebView view, int progress) {
  activity.progressBar.setProgress(progress);
  super.onProgressChanged(view, progress);
}

}
