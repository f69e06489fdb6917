/*
 * Shows one page of smileys as a grid of image cells, starting at a global smiley index set by
 * setSmileyStartPosition and holding at most mPageSize entries. The inner adapter reads each image
 * from SmileyResource at start plus cell position. A cell click reports that same global index to
 * the registered listener. The pager reuses one grid for different pages by changing its start
 * position.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvovex.activites.R;
import com.telvovex.common.Utils;

public class SmileyGridView extends GridView implements AdapterView.OnItemClickListener {

	/**
	 * -1 means no start has been set yet; the adapter treats it as 0.
	 */
	private int mStartPosition = -1;
	private int mPageSize = 36;

	private SmileyGridViewListener mSmileyGridViewListener;

	public SmileyGridView(Context context, int pageSize, int numberColumns) {
		super(context);
		mPageSize = pageSize;
		setNumColumns(numberColumns);
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 200)));
		setOnItemClickListener(this);
	}

	public SmileyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new SmileyGridViewAdapter());
		setOnItemClickListener(this);
	}

	public void registerSmileyGridViewListener(
			SmileyGridViewListener smileyGridViewListener) {
		mSmileyGridViewListener = smileyGridViewListener;
	}

	public void setSmileyStartPosition(int startPosition) {
		// A reload is needed only when a start was already set and it changes. The first call, or
		// a repeat of the same start, installs a fresh adapter instead.
		boolean isReload = (startPosition != mStartPosition && mStartPosition != -1);
		mStartPosition = startPosition;
		if (getAdapter() != null && isReload) {
			reload();
		} else {
			setAdapter(new SmileyGridViewAdapter());
		}
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void reload() {
		if (getAdapter() != null) {
			SmileyGridViewAdapter smileyGridViewAdapter = (SmileyGridViewAdapter) getAdapter();
			smileyGridViewAdapter.notifyDataSetChanged();
		}
	}

	private class SmileyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mStartPosition == -1) {
				mStartPosition = 0;
			}
			// The last page may be short: with 100 smileys, page size 36 and start 72, 72+36
			// exceeds 100, so only 28 cells are shown.
			return mStartPosition + mPageSize > SmileyResource.getInstance()
					.getSmileySize() ? SmileyResource.getInstance().getSmileySize()
					- mStartPosition : mPageSize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, and only the image is rebound for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.smiley_itemview, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.smiley_itemImageView);
			if (mStartPosition == -1) {
				mStartPosition = 0;
			}
			imageView
					.setBackgroundResource(SmileyResource.getInstance()
							.getSmileyResourceIdByPosition(mStartPosition + position));
			return convertView;
		}

	}

	public interface SmileyGridViewListener {
		void onClickItem(int smileyPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mSmileyGridViewListener != null) {
			// Converts the cell position to a global smiley index; cell 5 on the page starting at
			// 36 reports 41.
			mSmileyGridViewListener.onClickItem(mStartPosition + position);
		}
	}

}
