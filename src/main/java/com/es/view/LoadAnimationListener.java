/*
 * Links the list dialog's show animation to first-page loading. Unless dataState is 1, the
 * progress wheel appears when the animation starts and the asynchronous request goes out when it
 * ends.
 */
package com.es.view;

import android.view.animation.Animation;

class LoadAnimationListener implements Animation.AnimationListener {
    final ExchangeListDialog dialog;

    LoadAnimationListener(ExchangeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.dialog.dataState != 1) {
            this.dialog.dataService.requestDataAsyn(dialog.context,
                    this.dialog.pageListener);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.dialog.dataState != 1) {
            this.dialog.progressWheel.show();
        }
    }
}
