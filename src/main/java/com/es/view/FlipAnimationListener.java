/*
 * Calls the banner's showNextAd each time the flipper's fade-out animation ends, so the view just
 * hidden gets the next ad before its turn comes.
 */
package com.es.view;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
  final AdBanner banner;

  FlipAnimationListener(AdBanner adBanner) {
    this.banner = adBanner;
  }

  public void onAnimationEnd(Animation animation) {

    this.banner.showNextAd();
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
