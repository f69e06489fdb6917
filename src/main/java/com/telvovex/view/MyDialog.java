/*
 * Dialog that only forwards a caller-chosen theme resource to Dialog.
 */
package com.telvovex.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用自定义样式的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
