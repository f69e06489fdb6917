/*
 * Builds a smiley table by reflecting over R.drawable: each field named e plus three hex digits
 * becomes an entry whose text is the single character with that hex code. Lookups run by position,
 * for grids, or by text, for replacing characters with images. The table is built once, in the
 * lazily created singleton.
 */
package com.telvovex.smiley;

import com.telvovex.activites.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 表情表: 图片 R.drawable.e001 ~ e537, 按名称排序; 表情文字是名称所示的字符(e001 即 U+E001)
 */
public class SmileyResource {

	private static SmileyResource _instance;
	private String[] mSmileyTexts;
	private int[] mSmileyResourceIds;
	private Map<String, Integer> mTextToResourceId = new HashMap<String, Integer>();

	public static SmileyResource getInstance() {
		if (_instance == null) {
			_instance = new SmileyResource();
		}
		return _instance;
	}

	private SmileyResource() {
		// A TreeMap sorts the names; with fixed-width lowercase hex, text order matches numeric
		// order, so positions stay stable.
		TreeMap<String, Integer> table = new TreeMap<String, Integer>();
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().matches("e[0-9a-f]{3}")) {
				try {
					table.put(field.getName(), field.getInt(null));
				} catch (IllegalAccessException e) {
				}
			}
		}
		mSmileyTexts = new String[table.size()];
		mSmileyResourceIds = new int[table.size()];
		int i = 0;
		for (Map.Entry<String, Integer> entry : table.entrySet()) {
			// "e1a5" parses as hex 0xE1A5 = 57765, giving a one-char string with that code.
			mSmileyTexts[i] = String.valueOf((char) Integer.parseInt(entry.getKey(), 16));
			mSmileyResourceIds[i] = entry.getValue();
			mTextToResourceId.put(mSmileyTexts[i], mSmileyResourceIds[i]);
			i++;
		}
	}

	public String[] getSmileyTexts() {
		return mSmileyTexts;
	}

	/** 未知的表情文字返回0 */
	public int getSmileyResourceIdBySmileyText(String text) {
		Integer resId = mTextToResourceId.get(text);
		return resId == null ? 0 : resId;
	}

	public String getSmileyTextByPosition(int position) {
		return mSmileyTexts[position];
	}

	public int getSmileyResourceIdByPosition(int position) {
		return mSmileyResourceIds[position];
	}

	public int getSmileySize() {
		return mSmileyTexts.length;
	}
}
