/*
 * LinearLayout that passes each size change, after the normal View handling, on to its Context
 * whenever that Context implements ResizeListener. No listener is stored, so the hosting Activity
 * only needs to implement the interface. A layout whose Context is anything else just resizes.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时(如输入法弹出、收起)通知所在的Activity
 */
public class SizeChangingLinearLayout extends LinearLayout {

	public interface ResizeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public SizeChangingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 监听者是布局所在的Activity
		if (getContext() instanceof ResizeListener) {
			((ResizeListener) getContext()).onSizeChanged(w, h, oldw, oldh);
		}
	}
}
