/*
 * Fades a view out or in over one second with an AlphaAnimation, handing the animation's end to a
 * HideOnAnimationEnd or ShowOnAnimationEnd built around the same view.
 */
package com.es.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class FadeAnimations {

	public static void fadeOut(View target) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(1000);
		animation.setStartTime(200L);
		animation.setAnimationListener(new HideOnAnimationEnd(target));
		target.startAnimation(animation);

	}

	public static void fadeIn(View target) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(1000);
		animation.setStartTime(200L);
		animation.setAnimationListener(new ShowOnAnimationEnd(target));
		target.startAnimation(animation);
	}
}
