/*
 * Helpers for view animations: a listener base class with empty callbacks, and a one-second
 * animation that shrinks a view while moving it between two screen positions.
 */
package com.telvovex.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	/**
	 * 空实现的动画监听, 使用时只需重写关心的方法
	 */
	public static class TelvoVexAnimationListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	/**
	 * 把view从屏幕坐标fromXY移动到toXY, 同时缩小
	 */
	public static void translateScaleView(int[] fromXY, int[] toXY, View v, AnimationListener l) {
		// The view's own screen position is read first because TranslateAnimation deltas are
		// relative to where the view is laid out; a view at (100,200) moving from (100,200) to
		// (300,50) gets deltas from (0,0) to (200,-150).
		int[] viewXY = new int[2];
		v.getLocationOnScreen(viewXY);
		AnimationSet animationSet = new AnimationSet(true);
		// Shrinks to half size around the view's centre; the AnimationSet runs the scale and the
		// move together over the same duration.
		animationSet.addAnimation(new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		animationSet.addAnimation(new TranslateAnimation(fromXY[0] - viewXY[0], toXY[0] - viewXY[0],
				fromXY[1] - viewXY[1], toXY[1] - viewXY[1]));
		animationSet.setDuration(1000);
		animationSet.setAnimationListener(l);
		v.startAnimation(animationSet);
	}
}
