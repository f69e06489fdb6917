/*
 * Passes the WebView's page-load progress straight to the CloudDialog's progress bar as each step
 * arrives, using the 0 to 100 value that onProgressChanged reports.
 */
package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Custom ChromeClient which updates the progress bar on each step.
 */
class CloudChromeClient extends WebChromeClient {
  final CloudDialog dialog;

  CloudChromeClient(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {

    dialog.progressBar.setProgress(progress);
    super.onProgressChanged(view, progress);
  }
}
