/*
 * Drives the CloudDialog's loading overlay around each page load: the overlay is shown when a page
 * starts, hidden when it finishes together with a refresh of the back and forward buttons, and
 * load errors are shown as a short Toast.
 */
package com.es.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Custom WebViewClient that updates the CloudDialog's navigation buttons and
 * the loading view.
 */
class CloudWebViewClient extends WebViewClient {
  final CloudDialog dialog;

  CloudWebViewClient(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  /**
   * Make sure that all links are loaded through the WebView
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true after loading the URL here keeps every followed link inside this WebView
    // rather than handing it to another app.
    view.loadUrl(url);
    return true;
  }

  /**
   * Show the error message as Toast
   */
  @Override
  public void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
    Toast.makeText(dialog.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // updateNavButtons runs only here, so the arrow states reflect the history as of the last
    // finished page.
    dialog.loadingView.setVisibility(View.INVISIBLE);
    dialog.updateNavButtons();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    dialog.loadingView.setVisibility(View.VISIBLE);
    super.onPageStarted(view, url, favicon);
  }
}
