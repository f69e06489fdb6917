/*
 * Holds one contact's columns and, at construction, derives an index letter fc and a sort_key that
 * compareTo orders by, so a sorted list groups contacts by letter. Which key is built depends on
 * the first character of the name: an English letter, a character with a pinyin first letter, or
 * neither.
 */
package com.telvovex.data.entity;

import android.text.TextUtils;
import android.util.Log;

import com.telvovex.common.Utils;

public class ContactDetail implements Comparable<ContactDetail>{
	private static final String TAG = "ContactDetail";
	public long _id;
	public long raw_contact_id;
	public String display_name;
	public String phone;
	public String photo_id;
	public String lookup;

	public String fc;
	public String sort_key;

	public ContactDetail(long _id, long raw_contact_id, String display_name, String phone,
			String photo_id, String lookup) {
		this._id = _id;
		this.raw_contact_id = raw_contact_id;
		this.display_name = display_name;
		this.phone = phone;
		this.photo_id = photo_id;
		this.lookup = lookup;

		// A null or empty name skips key building and gets fc "#" and sort_key "z".
		if (!TextUtils.isEmpty(display_name)) {
			StringBuilder sb = new StringBuilder();
			char first = display_name.charAt(0);
			// Letters become uppercase plus '0', and anything else becomes 'z' plus itself, e.g.
			// "Al1" gives "A0L0z1".
			if (Utils.isEnglishLetter(first)) { // 如果第一个字母是英文字母
				fc = display_name.substring(0, 1).toUpperCase();
				char[] names = display_name.toCharArray();
				for (char c : names) {
					if (Utils.isEnglishLetter(c)) {
						sb.append(Character.toUpperCase(c));
						sb.append('0');
					} else {
						sb.append("z");
						sb.append(c);
					}
				}
				sort_key = sb.toString();
				sb.delete(0, sb.length());
			} else {
				fc = Utils.pinyinFirstLetter(display_name.charAt(0));
				// Each character is preceded by its pinyin letter, so the key compares by those
				// letters before the characters themselves.
				if (!fc.equals("")) {
					char[] names = display_name.toCharArray();
					for (char c : names) { 
						sb.append(Utils.pinyinFirstLetter(c));
						sb.append(c);
					}
				sort_key = sb.toString();
				sb.delete(0, sb.length());
				} else {
					// Names whose first character has no letter or pinyin letter go to the "#"
					// group. Their 'z'-prefixed key sorts after keys that start with an uppercase
					// ASCII letter, since String.compareTo compares char codes.
					fc = "#";
					char[] names = display_name.toCharArray();
					for (char c : names) {
						sb.append("z");
						sb.append(c);
					}
					
					sort_key = sb.toString();
					sb.delete(0, sb.length());
				}

			}

		} else {

			Log.d(TAG, "--->empty name");
			fc = "#";
			sort_key = "z";

		}
	}

	@Override
	public int compareTo(ContactDetail another) {
		return sort_key.compareTo(another.sort_key);
	}
	
	@Override
	public String toString() {
		return "_id--->" + _id + ",raw_contact_id--->" + raw_contact_id + ",display_name--->"
				+ display_name + ",phone--->" + phone + ",photo_id--->" + photo_id + ",lookup--->"
				+ lookup + ",fc--->" + fc + ",sort_key--->" + sort_key;
	}

	/**
	 * Seven values in field order, without sort_key.
	 */
	public Object[] toRow() {
		return new Object[]{_id, raw_contact_id, display_name, phone, photo_id, lookup, fc};
	}
}
