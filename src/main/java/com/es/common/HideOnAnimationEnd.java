package com.es.common;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEnd implements Animation.AnimationListener {
	private final View view;

	HideOnAnimationEnd(View view) {
		this.view = view;
	}

	public void onAnimationStart(Animation paramAnimation) {
	}

	public void onAnimationRepeat(Animation paramAnimation) {

	}
	/**动画播放完毕后隐藏View
	 */
	public void onAnimationEnd(Animation paramAnimation) {
		this.view.setVisibility(View.GONE);
	}
}
