/*
 * Hides a LoadingViewHelper's loading image when the animation running on it ends, using the
 * helper's package-private hideLoading.
 */
package com.es.view;

import android.view.animation.Animation;

class HideLoadingAnimationListener implements Animation.AnimationListener {
    final LoadingViewHelper loadingView;

    HideLoadingAnimationListener(LoadingViewHelper loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        loadingView.hideLoading();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
