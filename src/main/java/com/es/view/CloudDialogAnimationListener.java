/*
 * Finishes the CloudDialog's exit sequence: it marks the dialog as exiting when the out animation
 * starts, which stops repeated back presses restarting it, and dismisses the dialog when the
 * animation ends.
 */
package com.es.view;

import android.view.animation.Animation;

/**
 * Custom AnimationListener to hide the CloudDialog after the "out" animation
 */
class CloudDialogAnimationListener implements Animation.AnimationListener {
  final CloudDialog dialog;

  CloudDialogAnimationListener(CloudDialog cloudDialog) {
    this.dialog = cloudDialog;
  }

  public void onAnimationEnd(Animation animation) {

    dialog.dismiss();
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
    dialog.exiting = true;
  }
}
