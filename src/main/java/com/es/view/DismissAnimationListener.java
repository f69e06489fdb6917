/*
 * Closes the list dialog once its dismiss animation ends, then clears the dialog's dismissing flag
 * so that a later back press can start a new dismissal.
 */
package com.es.view;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {

    final ExchangeListDialog dialog;

    DismissAnimationListener(ExchangeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.dialog.dismiss();
        this.dialog.dismissing = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
