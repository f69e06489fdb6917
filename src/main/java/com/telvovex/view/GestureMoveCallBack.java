/*
 * Swipe-to-reveal delete for one list row described by MovieSubView. A right fling slides moveView
 * away and shows deleteLayout, while a left fling or a tap on deleteLayout slides moveView back.
 * The static preMoveCallBack remembers the one row that is open, so opening another row closes it
 * first. Tapping deleteView calls deleteCallBack, which a subclass overrides.
 * switchStyleToDeleteStyle swaps the button for the progress view, and reset closes the row and
 * restores the button.
 */
package com.telvovex.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telvovex.activites.R;
import com.telvovex.common.AnimationFactory;

public class GestureMoveCallBack extends GestureDetectorFrameLayout.GestureMoveCallBack {
	private Context _context;
	/**
	 * Shared by all instances, so at most one row stays open at a time.
	 */
	public static GestureMoveCallBack preMoveCallBack;

	private MovieSubView subView;

	public GestureMoveCallBack(MovieSubView subView , Context context) {
		_context 	= context;
		this.subView= subView;
		// deleteLayout and deleteView must be set before construction. The tag lets code holding
		// only the layout find this callback.
		subView.deleteLayout.setOnClickListener(viewClickListener);
		subView.deleteView.setOnClickListener(viewClickListener);
		subView.deleteLayout.setTag(this);
	}
	private android.view.View.OnClickListener viewClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.question_details_answer_item_deleteLayout:
					// Exceptions from the slide or the delete action are swallowed so a tap cannot
					// crash the list.
					try {
						moveToLeft();
					} catch (Exception e) {}
					break;
				case R.id.question_details_answer_item_deleteView:
					try {
						deleteCallBack();
					} catch (Exception e) {}
					break;
			}
		}
	};

	/**
	 * Empty by default; override it to perform the deletion when the delete button is tapped.
	 */
	public void deleteCallBack(){
		
	}
	
	public void reset(){
		if(subView != null){
			moveToLeft();
			if (subView.progressLayout != null) {
				subView.progressLayout.setVisibility(View.GONE);//禁用删除进度框
			}
			if (subView.deleteView != null) {
				subView.deleteView.setVisibility(View.VISIBLE);//启用删除按钮
			}
		}
	}

	/**
	 * 切换至为“删除”样式
	 */
	public void switchStyleToDeleteStyle(){
		if (subView.progressLayout != null) {
			subView.progressLayout.setVisibility(View.VISIBLE);//显示删除进度框
		}
		if (subView.deleteView != null) {
			subView.deleteView.setVisibility(View.GONE);//隐藏删除按钮
		}
	}

	public void deleteFaildCallBack() {
		if (subView != null) {
			if (subView.progressLayout != null) {
				subView.progressLayout.setVisibility(View.GONE);
			}
			if (subView.deleteView != null) {
				subView.deleteView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void moveToLeft(){
		if(subView == null || subView.moveView == null) return;
		// Acts only on an open row (moveView GONE), so closing a closed row does nothing, and
		// clears preMoveCallBack since no row remains open.
		if(subView.moveView.getVisibility() == View.GONE){
			preMoveCallBack = null;
			subView.deleteLayout.setVisibility(View.GONE);
			subView.moveView.clearAnimation();
			subView.moveView.setAnimation(null);
			subView.moveView.setVisibility(View.VISIBLE);
			subView.deleteLayout.setVisibility(View.GONE);
			Animation animation	= AnimationUtils.loadAnimation(_context, R.anim.from_right_to_left);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					subView.moveView.setVisibility(View.VISIBLE);
					subView.deleteLayout.setVisibility(View.GONE);
				}
			});
			subView.moveView.startAnimation(animation);
		}
	}

	public void moveToRight(){
		if(subView == null || subView.moveView == null) return;
		// Acts only on a closed row. Any other open row is closed first, and this row is recorded
		// as the open one before its animation finishes.
		if(subView.moveView.getVisibility() == View.VISIBLE){
			if (preMoveCallBack != null && preMoveCallBack != this) {
	            preMoveCallBack.moveToLeft();
	        }
	    preMoveCallBack = this;
			subView.moveView.clearAnimation();
			Animation animation	= AnimationUtils.loadAnimation(_context, R.anim.from_left_to_right);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Sizing deleteLayout to moveView's height before hiding moveView keeps
						// the revealed layout the same height as the row.
						subView.deleteLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,subView.moveView.getHeight()));
					} catch (Exception e) {}
					subView.moveView.setVisibility(View.GONE);
					subView.deleteLayout.setVisibility(View.VISIBLE);
				}
			});
			subView.moveView.startAnimation(animation);
		}
	}

	/**
	 * The owner fills these public fields before building the callback; moveView and deleteLayout
	 * are the two layers that trade visibility.
	 */
	public static class MovieSubView{
		/**删除按钮*/public View deleteView ;
		/**删除进度*/public View progressLayout ;
		/**移动的布局*/public View moveView ;
		/**手势控件*/public GestureDetectorFrameLayout gestureLayout;
		/**删除布局*/public View deleteLayout ;
	}

}
