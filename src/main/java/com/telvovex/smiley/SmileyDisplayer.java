/*
 * Hosts the smiley panel: a paged grid of smileys with a row of page-indicator dots pinned to its
 * bottom centre. Grid clicks travel through SmileyViewPager into onClickItem here. That method
 * inserts the smiley into the EditText given to show, then forwards the position to the listener.
 * Page changes arrive through onPageChange and move the highlighted dot. The panel starts hidden,
 * and clicks insert nothing until show has supplied an EditText.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.activites.R;
import com.telvovex.common.Utils;

public class SmileyDisplayer extends FrameLayout implements SmileyViewPager.SimileyViewPagerListener {

	private final SmileyViewPager mSmileyViewPager;
	private final LinearLayout mPagerNumberLayout;
	/**
	 * Dot currently drawn white; onPageChange turns it back to black before highlighting the next
	 * one.
	 */
	private View mPrePagerNumberView;
	/**
	 * Target of inserted smileys; it stays null until show is called, so clicks before that only
	 * reach the listener.
	 */
	private EditText mEditText;
	private SmileyDisplayerListener mSmileyDisplayerListener;

	public SmileyDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.repeat_bg_big_back_2);
		mSmileyViewPager = new SmileyViewPager(getContext());
		mSmileyViewPager.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSmileyViewPager.registerSmileyPanelListener(this);

		mPagerNumberLayout = new LinearLayout(getContext());
		mPagerNumberLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Frame layout params for the dot row: centred horizontally and resting 10dp above the
		// bottom edge, over the pager.
		LayoutParams fLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		fLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		fLp.bottomMargin = Utils.dip2px(getContext(), 10);
		LinearLayout.LayoutParams spotLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One dot per pager page, so the child indices 0 to total-1 line up with pager positions.
		for (int i = 0; i < mSmileyViewPager.getToalPage(); i++) {
			ImageView pageNumberImageView = new ImageView(getContext());
			if (i == 1) {
				spotLp.leftMargin = Utils.dip2px(getContext(), 5);
			}
			pageNumberImageView.setLayoutParams(new LinearLayout.LayoutParams(spotLp));
			pageNumberImageView.setBackgroundResource(R.drawable.help_black_spot_2x);
			mPagerNumberLayout.addView(pageNumberImageView);
		}
		mPrePagerNumberView = mPagerNumberLayout.getChildAt(0);
		mPrePagerNumberView.setBackgroundResource(R.drawable.help_white_spot_2x);
		addView(mSmileyViewPager);
		addView(mPagerNumberLayout, fLp);
		// Starts hidden; the listener is still null here, so no dismiss callback fires.
		dismiss();
	}

	public void registerSmileyDisplayerListener(SmileyDisplayerListener smileyDisplayerListener) {
		mSmileyDisplayerListener = smileyDisplayerListener;
	}

	public void show(EditText editText,SmileyDisplayerListener smileyDisplayerListener) {
		mEditText = editText;
		mSmileyDisplayerListener = smileyDisplayerListener;
		setVisibility(View.VISIBLE);
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.smileyDisplayerShowCallback();
		}
	}

	public void dismiss() {
		setVisibility(View.GONE);
		// Resets to the first page so the next show opens on page 0.
		mSmileyViewPager.setCurrentItem(0);
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.smileyDisplayerDismissCallback();
		}
	}
	
	public void switchDisplay(EditText editText,SmileyDisplayerListener smileyDisplayerListener) {
		// Toggles by current visibility; the arguments are used only when the panel is being
		// shown.
		if (getVisibility() == View.VISIBLE) {
			dismiss();
		} else {
			show(editText, smileyDisplayerListener);
		}
	}
	
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE ;
	}

	@Override
	public void onClickItem(int smileyPosition) {
		if (mEditText != null) {
			SmileyParser.getInstance().addSmileyByPosition(getContext(), mEditText, smileyPosition);
		}
		if (mSmileyDisplayerListener != null) {
			mSmileyDisplayerListener.onClickItem(smileyPosition);
		}
	}

	@Override
	public void onPageChange(int pageNumber) {
		if (mPrePagerNumberView != null) {
			mPrePagerNumberView
					.setBackgroundResource(R.drawable.help_black_spot_2x);
		}
		// pageNumber arrives 1-based because SmileyViewPager adds 1, so subtracting 1 gives the
		// child index; page 2 highlights child 1.
		mPrePagerNumberView = mPagerNumberLayout
				.getChildAt(pageNumber - 1);
		mPrePagerNumberView.setBackgroundResource(R.drawable.help_white_spot_2x);
	}
	
	public interface SmileyDisplayerListener {
		void smileyDisplayerShowCallback();
		void smileyDisplayerDismissCallback();
		void onClickItem(int smileyPosition);
	}

}
