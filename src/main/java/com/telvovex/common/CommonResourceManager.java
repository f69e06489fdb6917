/*
 * Loads a drawable resource with its bounds set to its intrinsic size, so spans that draw by
 * bounds show it at natural size.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CommonResourceManager {

	/**
	 * 取得图片资源, 并按其原始尺寸设置边界(ImageSpan按边界绘制)
	 */
	public static Drawable getResourceDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
