/*
 * Minimal BaseAdapter base that keeps items in a list, uses the position as item id, and appends
 * through addData, which notifies the view. getDatas exposes the live list, so edits made through
 * it do not notify.
 */
package com.telvovex.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListActivityBaseAdater<T> extends BaseAdapter {
	private List<T> _datas;

	public ListActivityBaseAdater() {
		_datas = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return _datas.size();
	}

	@Override
	public T getItem(int position) {
		return _datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getDataSize() {
		return _datas.size();
	}

	public boolean isBank() {
		return _datas.isEmpty();
	}

	public Collection<T> getDatas() {
		return _datas;
	}

	public void addData(List<T> datas) {
		_datas.addAll(datas);
		notifyDataSetChanged();
	}
}
