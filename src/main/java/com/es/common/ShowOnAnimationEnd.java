package com.es.common;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimationEnd implements Animation.AnimationListener {
	private final View view;

	ShowOnAnimationEnd(View view) {
		this.view = view;
	}

	public void onAnimationStart(Animation paramAnimation) {
	}

	public void onAnimationRepeat(Animation paramAnimation) {
	}
	/**动画播放完毕后显示View
	 */
	public void onAnimationEnd(Animation paramAnimation) {
		this.view.setVisibility(View.VISIBLE);
	}
}
