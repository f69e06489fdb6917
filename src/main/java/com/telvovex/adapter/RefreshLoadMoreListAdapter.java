/*
 * Base adapter for paged lists that merges each page of results. loadDataAndUpdateLoadMore
 * replaces the data for page 1 and appends it for later pages. It then uses the total count to
 * tell the list view whether to show or hide its load-more footer. Subclasses implement refresh
 * and loadMore and may override getAdapterListView and getPageSize. pageNumber changes only
 * through setPageNumber or direct assignment. Most mutators call notifyDataSetChanged after
 * changing the list.
 */
package com.telvovex.adapter;

import android.widget.BaseAdapter;

import com.telvovex.view.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 带分页和刷新的Adapter
 */
public abstract class RefreshLoadMoreListAdapter<T> extends BaseAdapter {

	private List<T> data = new ArrayList<T>();

	/**
	 * Starts at 1; loadDataAndUpdateLoadMore treats any value above 1 as a follow-up page.
	 */
	public int pageNumber = 1;


	@Override
	public int getCount() {
		return getDataSize();
	}

	public int getDataSize() {
		// data can become null through setDataReference, so the size is 0 in that case.
		if (null != data && !data.isEmpty()) {
			return data.size();
		}
		return 0;
	}

	public boolean isEmpty() {

		return data == null || data.isEmpty();
	}

	public abstract void refresh();

	public abstract void loadMore();

	public T getLastItem() {
		if (null != data && data.size() > 0) {
			return data.get(data.size() - 1);

		}
		return null;
	}

	/**
	 * Returns null instead of throwing when location is past the end or the list is null.
	 */
	public T getItem(int location) {
		if (null != data && data.size() > location) {
			return data.get(location);
		}
		return null;
	}

	/**
	 * Adopts the caller's list itself rather than a copy and does not notify. Later changes by
	 * either side are shared, and the view updates only on the next notifyDataSetChanged.
	 */
	public void setDataReference(List<T> newdata) {
		this.data = newdata;
	}

	/**
	 * Copies newdata into the existing list, so the caller's collection is not retained.
	 */
	public void setData(Collection<T> newdata) {

		if (null == data) {
			data = new ArrayList<T>();
		}
		data.clear();
		data.addAll(newdata);
		notifyDataSetChanged();
	}

	/**
	 * 添加一个集合的数据
	 * 
	 * @param newdata
	 */
	public void addData(Collection<T> newdata) {

		if (null == data) {
			data = new ArrayList<T>();
		}
		data.addAll(newdata);
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * 替换item数据
	 * 
	 * @param data
	 */
	public void replaceItemData(T data) {
		// Matching uses equals, so the new object replaces the first element equal to it. With no
		// match nothing changes, but the view is still notified.
		int index = getData().indexOf(data);

		if( -1 != index ){
			getData().remove(index);
			getData().add(index, data);
		}

		notifyDataSetChanged();
	}

	/**
	 * 添加item数据，默认添加到list最后的位置
	 * 
	 * @param data
	 */
	public void addItemData(T data) {
		getData().add(data);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加item到指定位置
	 * 
	 * @param indext
	 * @param data
	 */
	public void addItemData(int indext, T data) {
		getData().add(indext, data);
		notifyDataSetChanged();
	}

	public void clear() {
		if (null != data) {
			// Locks on the list while clearing; no other method here takes this lock.
			synchronized (data) {
				data.clear();
			}
			notifyDataSetChanged();
		}
	}

	public void remove(Collection<T> array) {

		if (!isEmpty()) {
			getData().removeAll(array);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置data并更新分页控件
	 * 
	 * @param newData
	 * @param totalCount
	 */
	public void loadDataAndUpdateLoadMore(Collection<T> newData, int totalCount) {
		if (getPageNumber() > 1) {
			addData(newData);
		} else {
			setData(newData);
		}
		onLoadComplete(hasMore(totalCount));
	}

	public int getPageSize() {
		return 10;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * 计算总页数
	 * 
	 * @param totalCount
	 * @return
	 */
	public int getTotalPage(int totalCount) {
		// Rounds up: 25 items at 10 per page gives 25 / 10 = 2, plus 1 for the remainder of 5, so
		// 3 pages. 20 items gives exactly 2, and 0 items gives 0.
		return totalCount % getPageSize() > 0 ? totalCount / getPageSize() + 1 : totalCount / getPageSize();
	}

	public void setPageNumber(int number) {
		this.pageNumber = number;
	}

	public boolean hasMore(int totalCount) {
		// With 25 items, page 2 reports more (2 < 3) and page 3 does not; a total of 0 never
		// reports more.
		return getPageNumber() < getTotalPage(totalCount);
	}

	/**
	 * 返回分页列表控件，默认没有，由子类重写
	 */
	public RefreshLoadMoreListView getAdapterListView() {
		return null;
	}

	public void onLoadComplete(boolean hasMore) {
		if (null != getAdapterListView()) {
			if (hasMore) {
				getAdapterListView().showLoadMore();
			} else {
				getAdapterListView().hideLoadMore();
			}

			// Attaches this adapter to the list view only when it has none, leaving an existing
			// adapter in place.
			if (null == getAdapterListView().getAdapter()) {
				getAdapterListView().setAdapter(this);
			}
		}
	}

}
