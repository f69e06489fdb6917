/*
 * Closes the download detail dialog through cancel() when its cancel button is clicked, without
 * reporting or starting any download.
 */
package com.es.view;

import android.view.View;

/**
 * OnClickListener for the "cancel" button
 *
 */
class DownloadDialogCancelListener implements View.OnClickListener {
  final StyledDownloadDialog dialog;

  DownloadDialogCancelListener(StyledDownloadDialog styledDownloadDialog) {
    this.dialog = styledDownloadDialog;
  }

  public void onClick(View v) {

    dialog.cancel();
  }
}
