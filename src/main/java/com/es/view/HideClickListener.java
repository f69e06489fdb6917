/*
 * Starts the CloudDialog's exit animation on a click; the dialog itself is dismissed only after
 * that animation finishes.
 */
package com.es.view;

import android.view.View;

/**
 * OnclickListener to hide the CloudDialog
 */
class HideClickListener implements View.OnClickListener {
  final CloudDialog dialog;

  HideClickListener(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  public void onClick(View v) {

    dialog.startExitAnimation();
  }
}
