/*
 * Holds a private copy of ad items and a shared cursor that hands them out one at a time, either
 * stopping at the end as an Iterator or wrapping around to the start. The cycled methods wrap the
 * cursor with a modulo before each read, while `remove` and `previousItem` act on the item just
 * before the cursor. Because every reading method shares the one `position` field, mixing calls to
 * them moves the same cursor.
 */
package com.es.controller;

import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdDataSet implements Iterator {

	private int position = 0;
	private ArrayList<AdItem> items = new ArrayList<AdItem>();

	public AdDataSet(List<AdItem> _items) {
		items.addAll(_items);
	}
	
	public int getPosition(){
		return this.position;
	}

	/**
	 * Returns null, not an empty list, when there are no items or `count` is not positive. A
	 * `count` larger than the size wraps, so items repeat.
	 */
	public List<AdRequest> nextEntries(int count) {
		if (size() == 0 || count <= 0)
			return null;
		List<AdRequest> entries = new ArrayList<AdRequest>();
		for (int i = 0; i < count; i++) {
			entries.add(takeNextEntry());
		}
		return entries;
	}

	public void addItems(List<AdItem> _items) {
		if (items == null)
			items = new ArrayList<AdItem>();
		items.addAll(_items);
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public AdItem get(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public boolean hasNext() {
		return items != null && position >= 0 && position < items.size();
	}

	@Override
	public Object next() {
		return takeNextItem();
	}

	public AdItem takeNextItem() {
		// Past the end this returns null and leaves the cursor where it is.
		return hasNext() ? items.get(position++) : null;
	}

	public AdItem takeNextItemCycled() {
		if (size() == 0)
			return null;
		// Wraps the cursor before reading; with 3 items and position 3 it becomes 0, so the first
		// item is returned next.
		position = position % size();
		return items.get(position++);
	}

	/**
	 * 从广告数据集中通过循环动态取出下一个广告项
	 * 
	 * @return 广告项
	 */
	public AdRequest takeNextEntry() {
		if (size() == 0)
			return null;
		position = position % size();
		// The index records the item's slot before the cursor advances.
		AdRequest ret = new AdRequest(items.get(position), position);
		position++;
		return ret;
	}

	/**
	 * 获得上一个广告对象，内部指针不移动。
	 * 
	 * @return 上一个广告对象
	 */
	public AdItem previousItem() {
		return position > 0 && position <= size() ? items.get(position - 1)
				: null;
	}

	@Override
	public void remove() {
		// Deletes the item last handed out and steps the cursor back, so the next read returns the
		// item that followed it.
		if (position > 0 && position <= size())
			items.remove(--position);
	}

	public static class AdRequest {
		public int index = -1;
		public AdItem item;

		public AdRequest(AdItem item, int index) {
			this.item = item;
			this.index = index;
		}
	}

}
