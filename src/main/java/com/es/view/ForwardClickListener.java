/*
 * Moves the CloudDialog's WebView one step forward in its history on click, and does nothing when
 * there is no later page to return to.
 */
package com.es.view;

import android.view.View;

/**
 * OnClickListener for the "forward" navigation button which just triggers the
 * WebView's forward navigation if possible
 */
class ForwardClickListener implements View.OnClickListener {
  final CloudDialog dialog;

  ForwardClickListener(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  public void onClick(View v) {
    if (dialog.webView.canGoForward()) dialog.webView.goForward();
  }
}
