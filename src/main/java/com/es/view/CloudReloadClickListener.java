/*
 * Reloads the CloudDialog's current page when the refresh image is clicked, going through the
 * dialog's package-visible webView field.
 */
package com.es.view;

import android.view.View;

/**
 * OnClickListener for the refresh ImageView which simply triggers a reload of
 * the page.
 */
class CloudReloadClickListener implements View.OnClickListener {
  final CloudDialog dialog;

  CloudReloadClickListener(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  public void onClick(View v) {

    dialog.webView.reload();
  }
}
