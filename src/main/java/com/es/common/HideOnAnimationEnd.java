/*
 * Animation listener that hides its view once the animation finishes, ignoring start and repeat
 * events.
 */
package com.es.common;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEnd implements Animation.AnimationListener {
	private final View view;

	HideOnAnimationEnd(View view) {
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {

	}
	/**动画播放完毕后隐藏View
	 */
	public void onAnimationEnd(Animation animation) {
		// GONE also frees the view's space in the layout.
		this.view.setVisibility(View.GONE);
	}
}
