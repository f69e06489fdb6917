/*
 * Closes the ExchangeWebActivity it was given when its view is tapped.
 */
package com.es.view;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
final ExchangeWebActivity activity;

FinishClickListener(ExchangeWebActivity activity) {
  this.activity = activity;
}

@Override
public void onClick(View v) {
  activity.finish();
}

}
