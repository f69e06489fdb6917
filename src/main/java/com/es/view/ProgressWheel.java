/*
 * Shows an indeterminate spinner centred in the parent view. The spinner is added on the first
 * show and only made visible or gone after that. stopSpinning only hides it.
 */
package com.es.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 加载数据时在父视图中间转动的进度圈
 */
public class ProgressWheel {
	private ViewGroup parent;
	private ProgressBar wheel;

	public ProgressWheel(Context context, ViewGroup parent) {
		this.parent = parent;
		this.wheel = new ProgressBar(context);
		this.wheel.setIndeterminate(true);
	}

	public void show() {
		// Adding only while it has no parent keeps repeated show calls from adding it twice.
		// CENTER_IN_PARENT takes effect only if parent is a RelativeLayout.
		if (wheel.getParent() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			parent.addView(wheel, params);
		}
		wheel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		wheel.setVisibility(View.GONE);
	}

	public void stopSpinning() {
		hide();
	}
}
