package com.es.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils2 {

	public static void fadeOut(View target) {
		AlphaAnimation localAlphaAnimation;
		localAlphaAnimation = new AlphaAnimation(1f, 0f);
		localAlphaAnimation.setDuration(1000);
		localAlphaAnimation.setStartTime(200L);
		localAlphaAnimation.setAnimationListener(new HideOnAnimationEnd(target));
		target.startAnimation(localAlphaAnimation);

	}

	public static void fadeIn(View target) {
		AlphaAnimation localAlphaAnimation;
		localAlphaAnimation = new AlphaAnimation(0f, 1f);
		localAlphaAnimation.setDuration(1000);
		localAlphaAnimation.setStartTime(200L);
		localAlphaAnimation.setAnimationListener(new ShowOnAnimationEnd(target));
		target.startAnimation(localAlphaAnimation);
	}
}
