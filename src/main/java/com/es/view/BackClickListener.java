/*
 * Moves the CloudDialog's WebView one step back in its history on click, and does nothing when
 * there is no earlier page.
 */
package com.es.view;

import android.view.View;

/**
 * OnClickListener for the "back" navigation button which just triggers the
 * WebView's backward navigation if possible
 */
class BackClickListener implements View.OnClickListener {
  final CloudDialog dialog;

  BackClickListener(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  public void onClick(View v) {

    if (dialog.webView.canGoBack()) dialog.webView.goBack();
  }
}
