/*
 * Pages through all smileys, one SmileyGridView per page of 36 cells in 6 columns. Events are
 * relayed to a single SimileyViewPagerListener: page selections as 1-based page numbers and grid
 * clicks as global smiley indices. The adapter recycles grids removed by destroyItem and points
 * them at a new page through setSmileyStartPosition.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

public class SmileyViewPager extends ViewPager implements ViewPager.OnPageChangeListener, SmileyGridView.SmileyGridViewListener {

	private SimileyViewPagerListener mSimileyViewPagerListener;

	private int mPageSize = 36;
	private int mNumberColumns = 6 ;

	/**
	 * Read once at construction; the page count below depends on mPageSize being set first, since
	 * field initialisers run in order.
	 */
	private int mTotalCount = SmileyResource.getInstance().getSmileySize();

	/**
	 * Ceiling of count over page size: 100 smileys give 100/36 = 2 with remainder 28, so 3 pages,
	 * while 72 smileys give exactly 2.
	 */
	private int mTotalPage = (mTotalCount % mPageSize) > 0 ? mTotalCount / mPageSize + 1
			: mTotalCount
			/ mPageSize;

	public SmileyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new SmileyViewPagerAdapter());
		setOnPageChangeListener(this);
	}

	public SmileyViewPager(Context context) {
		this(context, null);
	}

	public int getToalPage() {
		return mTotalPage;
	}

	public void registerSmileyPanelListener(
			SimileyViewPagerListener simileyViewPagerListener) {
		mSimileyViewPagerListener = simileyViewPagerListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mSimileyViewPagerListener != null) {
			// Shifted to 1-based numbering for the listener.
			mSimileyViewPagerListener.onPageChange(position + 1);
		}
	}

	private class SmileyViewPagerAdapter extends PagerAdapter {
		 LinkedList<SmileyGridView> mCacheViews = new LinkedList<SmileyGridView>();
		@Override
		public void destroyItem(View container, int position, Object itemView) {
	        if(itemView != null && itemView instanceof View) {
	        	// Keeps the destroyed grid for reuse before detaching it from the pager.
	        	mCacheViews.add((SmileyGridView) itemView);
	        	((ViewPager)container).removeView((SmileyGridView) itemView);
	        }
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mTotalPage;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			SmileyGridView smileyGridView;
			// Cached grids already have this pager as their listener, so only new grids are
			// registered.
			if(!mCacheViews.isEmpty()) {
				smileyGridView = mCacheViews.removeFirst();
				Log.d("Test","use cache gridview" + mCacheViews.size());
			} else {
				smileyGridView = new SmileyGridView(getContext(),mPageSize,mNumberColumns);
				smileyGridView.registerSmileyGridViewListener(SmileyViewPager.this);
			}
			// Page 2 starts at global index 72.
			smileyGridView.setSmileyStartPosition(mPageSize * position);
			((ViewPager) container).addView(smileyGridView, 0);
			return smileyGridView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page objects are the grid views themselves, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onClickItem(int smileyPosition) {
		if (mSimileyViewPagerListener != null) {
			mSimileyViewPagerListener.onClickItem(smileyPosition);
		}
	}

	public interface SimileyViewPagerListener {
		void onPageChange(int pageNumber);

		void onClickItem(int smileyPosition);
	}

}
