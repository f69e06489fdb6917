/*
 * On tap, moves the activity's WebView forward one page, and does nothing when there is no later
 * page.
 */
package com.es.view;

import android.view.View;

class GoForwardClickListener implements View.OnClickListener{
final ExchangeWebActivity activity;

GoForwardClickListener(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public void onClick(View v) {
  if (activity.webView.canGoForward()) {
    activity.webView.goForward();
  }
}

}
