/*
 * Animation listener that makes its view visible once the animation finishes; start and repeat
 * events are ignored.
 */
package com.es.common;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimationEnd implements Animation.AnimationListener {
	private final View view;

	ShowOnAnimationEnd(View view) {
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
	/**动画播放完毕后显示View
	 */
	public void onAnimationEnd(Animation animation) {
		this.view.setVisibility(View.VISIBLE);
	}
}
