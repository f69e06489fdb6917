/*
 * On tap, moves the activity's WebView back one page, and does nothing when there is no earlier
 * page.
 */
package com.es.view;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {

final ExchangeWebActivity activity;

GoBackClickListener(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public void onClick(View v) {
  if (activity.webView.canGoBack()) {
    activity.webView.goBack();
  }
}

}
