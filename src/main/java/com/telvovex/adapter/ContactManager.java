/*
 * Loads phone and SIM contacts into two cached structures: a sorted list of string maps for
 * display, and a lookup table keyed by an encrypted form of each number. A ContentObserver
 * registered in the constructor on the contacts Data URI sets dataChanged. refreshContacts checks
 * that flag, reloads and notifies the registered ContactChangeObserver instances.
 * mobileIdToContactDetail and getPhoneAndSIMContactList run the first load lazily, then return
 * cached results until refreshContacts reloads. getInstance hands out one shared instance built on
 * the application context.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.telvovex.data.entity.ContactDetail;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人管理器
 */
public class ContactManager {

	/**
	 * 查询的字段
	 */
	public static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
		Phone._ID, // 0
		Phone.RAW_CONTACT_ID, // 1
		Phone.DISPLAY_NAME_PRIMARY, // 2
		Phone.NUMBER, // 3
		Phone.PHOTO_ID, // 4
		Phone.LOOKUP_KEY, // 5
	};

	/**
	 * These indexes must match the order of CONTACTS_SUMMARY_PROJECTION. If the projection is
	 * reordered without updating them, loadPhoneAndSIMContact reads the wrong columns.
	 */
	public static final int SUMMARY_CONTACT_ID_COLUMN_INDEX = 0; // 查询字段对应联系人 ID 的列下标
	public static final int SUMMARY_RAW_CONTACT_ID_COLUMN_INDEX = 1;
	public static final int SUMMARY_DISPLAY_NAME_COLUMN_INDEX = 2;
	public static final int SUMMARY_NUMBER_COLUMN_INDEX = 3;
	public static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 4;
	public static final int SUMMARY_LOOKUP_KEY_COLUMN_INDEX = 5;

	public static final int SUMMARY_FC_INDEX = 6; // 首字母，用于快速查询联系人

	private static final int PHONES_DISPLAY_NAME_INDEX = 0; // 联系人名称
	private static final int PHONES_NUMBER_INDEX = 1; // 联系人手机号码

	private final Context mContext;

	private static ContactManager sInstance = null;
	/**
	 * Set by the content observer and cleared by refreshContacts. The lazy getters ignore it and
	 * keep returning cached data until refreshContacts reloads.
	 */
	private boolean dataChanged = false;
	/**
	 * Null until the first load. Afterwards it is non-null even when no contact qualifies, so
	 * loadPhoneAndSIMContact(false) does not query again.
	 */
	private List<Map<String, String>> phoneAndSIMContactList = null;
	/**
	 * Keys are DataRequestor.encrypt of the normalized 11-character number plus a fixed suffix, so
	 * mobileIdToContactDetail must be given that same encrypted form.
	 */
	private HashMap<String, ContactDetail> mSaveContactKey = new HashMap<String, ContactDetail>(); // 保存联系人
	/**
	 * A HashSet, so registering the same observer twice keeps one entry and notifies it once.
	 */
	private Collection<ContactChangeObserver> mObservers = new HashSet<ContactChangeObserver>();

	/**
	 * 联系人修改观察者
	 */
	public interface ContactChangeObserver {
		void contactChanged(ContactManager contactManager);
	}

	/**
	 * 联系人修改观察者实现
	 */
	public class ContactContentObserver extends ContentObserver {
		public ContactContentObserver() {
			// With a null Handler the framework calls onChange directly rather than posting it to
			// a looper.
			super(null);
		}

		/**
		 * 自动调用
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 标记数据有更改，下次刷新时会从数据库中重新加载数据
			dataChanged = true;
		}
	}

	public ContactManager(Context context) {
		mContext = context;
		// 注册观察者
		context.getApplicationContext().getContentResolver()
		        .registerContentObserver(Data.CONTENT_URI, true, new ContactContentObserver());
	}

	/**
	 * 单例模式，获取联系人管理器
	 */
	public static ContactManager getInstance(Context c) {
		if (sInstance == null) {
			// Keeps only the application context, so the singleton does not hold on to an Activity
			// passed by the caller; later calls ignore their argument.
			sInstance = new ContactManager(c != null ? c.getApplicationContext() : null);
		}
		return sInstance;
	}

	/**
	 * 根据手机id返回联系人细节
	 *
	 * @param mobileId
	 */
	public ContactDetail mobileIdToContactDetail(String mobileId) {
		// 重载数据
		loadPhoneAndSIMContact(false);
		// Returns null for a number that was not loaded, including numbers rejected by the
		// 11-character filter or skipped as duplicates.
		return mSaveContactKey.get(mobileId);
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	public List<Map<String, String>> getPhoneAndSIMContactList() {
		// 重载数据
		loadPhoneAndSIMContact(false);
		return phoneAndSIMContactList;
	}

	/**
	 * 获取手机和SIM联系人
	 */
	private void loadPhoneAndSIMContact(boolean force) {
		// A forced reload always rebuilds; otherwise the cached list is reused once it exists.
		if (phoneAndSIMContactList != null && !force) {
			return; // 不需要重新加载
		}
		
		// Both structures are rebuilt from scratch, so contacts deleted since the last load
		// disappear.
		mSaveContactKey.clear();
		phoneAndSIMContactList = new ArrayList<Map<String, String>>();
		ArrayList<ContactDetail> res_list = new ArrayList<ContactDetail>();
		// 得到手机通讯录联系人信息
		Cursor phoneC = mContext.getContentResolver().query(Phone.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, null, null, null);
		// Remembers numbers across both queries. The phone query runs first, so a number found in
		// both phone and SIM contacts keeps the phone entry.
		Set<String> phone_set = new HashSet<String>();
		if (phoneC != null) {
			while (phoneC.moveToNext()) {
				long _id = phoneC.getLong(SUMMARY_CONTACT_ID_COLUMN_INDEX);
				long raw_contact_id = phoneC.getLong(SUMMARY_RAW_CONTACT_ID_COLUMN_INDEX);
				String display_name = phoneC.getString(SUMMARY_DISPLAY_NAME_COLUMN_INDEX);
				String phone = phoneC.getString(SUMMARY_NUMBER_COLUMN_INDEX);
				String photo_id = phoneC.getString(SUMMARY_PHOTO_ID_COLUMN_INDEX);
				String lookup_key = phoneC.getString(SUMMARY_LOOKUP_KEY_COLUMN_INDEX);
				if (phone != null) {
					// Example: "+86 123-4567-8901" loses its dashes and spaces and becomes
					// "+8612345678901" (14 characters). The last 11, "12345678901", are kept and
					// accepted because they start with '1'. Shorter numbers are dropped.
					phone = phone.replaceAll("-|\\s", "").trim();
					int phoneLen = phone.length();
					if (phoneLen >= 11) {
						phone = phone.substring(phoneLen - 11);
						if (phone.charAt(0) == '1' && !phone_set.contains(phone)) {
							res_list.add(new ContactDetail(_id, raw_contact_id, display_name, phone, photo_id, lookup_key));
							// 加盐加密后作为键存储
							mSaveContactKey.put(DataRequestor.encrypt(phone + "SALT_PLACEHOLDER"), new ContactDetail(_id, raw_contact_id,
							                display_name, phone, photo_id, lookup_key));
							phone_set.add(phone);
						}
					}
				}
			}
			phoneC.close();
		}
		
		// 得到SIM卡通讯录联系人信息
		Uri uri = Uri.parse("content://icc/adn");
		Cursor simC = mContext.getContentResolver().query(uri, null, null, null, null);
		if (simC != null) {
			while (simC.moveToNext()) {
				// SIM rows get negative ids: a SIM row id of 3 becomes -3 - 100 = -103, and any
				// non-negative row id maps to -100 or lower.
				long _id = -simC.getLong(simC.getColumnIndex(Data._ID)) - 100;
				long raw_contact_id = 0;
				// Name and number are read by fixed column positions 0 and 1 of the SIM cursor
				// rather than by column name.
				String display_name = simC.getString(0);
				String phone = simC.getString(1);
				String photo_id = null;
				String lookup_key = null;
				if (phone != null) {
					phone = phone.replaceAll("-|\\s", "").trim();
					int phoneLen = phone.length();
					if (phoneLen >= 11) {
						phone = phone.substring(phoneLen - 11);
						if (phone.charAt(0) == '1' && !phone_set.contains(phone)) {
							res_list.add(new ContactDetail(_id, raw_contact_id, display_name, phone, photo_id, lookup_key));
							// 加盐加密后作为键存储
							mSaveContactKey.put(DataRequestor.encrypt(phone + "SALT_PLACEHOLDER"), new ContactDetail(_id, raw_contact_id,
							                display_name, phone, photo_id, lookup_key));
							phone_set.add(phone);
						}
					}
				}
			}
			simC.close();
		}
		
		// The order comes from ContactDetail's compareTo, and the maps below are built in that
		// order.
		Collections.sort(res_list); // 将联系人进行排序
		
		if (res_list.isEmpty()) {
			return;
		}
		for (ContactDetail cd : res_list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(Data._ID, String.valueOf(cd._id));
			map.put(Phone.RAW_CONTACT_ID, String.valueOf(cd.raw_contact_id));
			String usernameString = cd.display_name;
			// Null and empty names both become the fallback label "无姓氏"; testing equals first is
			// harmless because "".equals(null) is false.
			usernameString = ("".equals(usernameString) || usernameString == null) ? "无姓氏" : usernameString;
			map.put(Phone.DISPLAY_NAME_PRIMARY, usernameString);
			// The keys mix ContactsContract column names with the plain keys "phone" and
			// "name_character", and readers of these maps must use the same keys.
			map.put("phone", cd.phone);
			map.put("name_character", cd.fc);
			phoneAndSIMContactList.add(map);
		}
	}

	/**
	 * 重新加载联系人, 界面的联系人列表可通过观察者，在联系人变化时，加载数据
	 */
	public void refreshContacts() {
		if (dataChanged) {
			// Clearing the flag before reloading means a change reported during the reload sets it
			// again and is picked up on the next call, not lost.
			dataChanged = false; // 先确保将 dataChanged 置为 false
			loadPhoneAndSIMContact(true);
			// Observers are called synchronously on the caller's thread, after the new data is in
			// place.
			for (ContactChangeObserver observer : mObservers) {
				observer.contactChanged(this); // 通知所有观察者，联系人信息发生了变化
			}
		}
	}

	/**
	 * 注册观察者
	 *
	 * @param observer
	 *            观察者
	 */
	public void registerContactChanageObserver(ContactChangeObserver observer) {
		mObservers.add(observer);
	}
}
