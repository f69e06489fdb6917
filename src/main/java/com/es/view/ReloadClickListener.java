/*
 * Reloads the current page of the activity's WebView each time its view is tapped.
 */
package com.es.view;

import android.view.View;

class ReloadClickListener implements View.OnClickListener{
final ExchangeWebActivity activity;

ReloadClickListener(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public void onClick(View v) {
  activity.webView.reload();
}

}
