/*
 * A frame layout that can lay a covering view over its children; that view is inflated from
 * dialog_view unless replaced. It is added with full size on the first showProgressContentView,
 * and after that it is only toggled visible or gone. isAdded records whether it has been attached.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telvovex.activites.R;

public class ProgressFrameLayout extends FrameLayout {
	/** 覆盖层的view*/
	private View progressContentView;
	/**是否已添加到布局中*/
	private boolean isAdded = false;

	public ProgressFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressContentView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
	}

	/**
	 * 显示进度框
	 */
	public void showProgressContentView(){
		if(isAdded ){
			progressContentView.setVisibility(View.VISIBLE);
		}else{
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			addView(progressContentView, lp);
			isAdded = true;
		}
	}

	/**
	 * 设置进度框用的view
	 */
	public void setProgressContentView(View progerssContentView){
		// A replacement made after the first show is never attached, and the old view stays in
		// place, so set it before showing; null is ignored.
		if(progerssContentView !=null){
			progressContentView = progerssContentView;
		}
	}

	/**
	 * 关闭进度框
	 */
	public void dismissProgressContentView(){
		// Before the first show this only hides a view that is not yet attached.
		progressContentView.setVisibility(View.GONE);
	}

	/**
	 * 为false时覆盖层拦截点击，下层view不可点击
	 */
	public void setClickable(boolean bootomViewClickEable){
		super.setClickable(bootomViewClickEable);
		// A no-op click listener makes the cover clickable, so it consumes taps instead of passing
		// them to the children; passing true does not remove an earlier listener.
		if(!bootomViewClickEable){
			progressContentView.setOnClickListener(uselessClickListener);
		}
	}
	/**
	 * 判断是否显示中
	 */
	public boolean isShowing(){
		// True only after the first show and while the cover is visible.
		return isAdded && progressContentView.getVisibility() == View.VISIBLE;
	}


	private android.view.View.OnClickListener uselessClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {}
	};

}
