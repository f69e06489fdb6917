/*
 * Static helpers shared across the app: progress, toast and confirm dialogs that go through a
 * parent activity when there is one, and login credentials and flags kept in two private
 * SharedPreferences files. They also cover screen and input-method helpers, date checks, string
 * limits, pinyin initials, and bitmap loading and Base64 encoding. Login state lives only in the
 * user preferences file. saveAccessToken and logOut keep the DataRequestor Authorization header in
 * step with it. Every method is static, and the private constructor blocks instances.
 */
package com.telvovex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telvovex.activites.R;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.http.DataRequestor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public final class Utils {

	/**
	 * User credentials and app settings sit in separate files, so removing the login keys leaves
	 * settings untouched.
	 */
	private static final String USER_PREFERENCES = "QAsk_user";
	private static final String SYSTEM_PREFERENCES = "QAsk_system";
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private static final String ACCESS_TOKEN_SECRET_KEY = "access_token_secret";
	private static final String UID_KEY = "uid";

	/**
	 * Accepts a local part of word characters, dots, plus and minus signs, then a domain with at
	 * least one dot-separated label after the first.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private Utils() {
	}

	/************************ 对话框和提示 ************************/

	// TabActivity 的子页面要用父 Activity 弹出对话框
	private static Context getDialogContext(Context context) {
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}

	public static Dialog ShowDialog(Context context) {
		return ShowDialog(context, context.getString(R.string.loading));
	}

	public static Dialog ShowDialog(Context context, int msgResId) {
		return ShowDialog(context, context.getString(msgResId));
	}

	/**
	 * 显示进度对话框, 调用方负责 cancel/dismiss
	 */
	public static Dialog ShowDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(getDialogContext(context));
		dialog.setMessage(msg);
		// Touching outside does not close it, though the back key still can because the dialog
		// stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void showToastInfo(Context context, String msg) {
		// 服务器的错误信息可能为空, 空的 Toast 不显示
		if (msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastInfo(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确定/取消对话框, 直接显示; 确定执行 onOk
	 */
	public static Dialog getDefaultDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(getDialogContext(context))
				.setTitle(R.string.dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_ok, onOk)
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}

	/**
	 * 两个按钮的对话框, 不显示, 由调用方 show()
	 */
	public static AlertDialog.Builder getDialog(Context context, String title, String negativeText,
			String positiveText, String message, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(getDialogContext(context))
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener);
	}

	/**
	 * Clickable text span that forwards its click to a View listener, letting callers attach app
	 * actions to text.
	 */
	public static class InternalURLSpan extends ClickableSpan {
		private final View.OnClickListener mListener;

		public InternalURLSpan(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View widget) {
			mListener.onClick(widget);
		}
	}

	/************************ 登录信息和配置 ************************/

	private static SharedPreferences getUserPreferences(Context context) {
		return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录凭证, 之后的请求都带上 Authorization 头
	 */
	public static void saveAccessToken(Context context, String accessToken, String accessTokenSecret, long uid) {
		getUserPreferences(context).edit()
				.putString(ACCESS_TOKEN_KEY, accessToken)
				.putString(ACCESS_TOKEN_SECRET_KEY, accessTokenSecret)
				.putLong(UID_KEY, uid)
				.commit();
		DataRequestor.addHttpAuthorizationHeader(context);
	}

	public static void logOut(Context context) {
		getUserPreferences(context).edit()
				.remove(ACCESS_TOKEN_KEY)
				.remove(ACCESS_TOKEN_SECRET_KEY)
				.remove(UID_KEY)
				.commit();
		DataRequestor.removeHttpAuthorizationHeader();
		LoginUserInfo.getInstance().logOut();
	}

	public static boolean hasLoggedIn(Context context) {
		// Login is decided by the token alone: a missing or empty token means logged out.
		return !TextUtils.isEmpty(getUserPreferences(context).getString(ACCESS_TOKEN_KEY, null));
	}

	/**
	 * Authorization 头的值: 就是 access_token
	 */
	public static String getUserAuthorization(Context context) {
		return getUserPreferences(context).getString(ACCESS_TOKEN_KEY, "");
	}

	/**
	 * 当前用户 uid, 未登录时为 ""
	 */
	public static String getUserUID(Context context) {
		if (!hasLoggedIn(context)) {
			return "";
		}
		// A logged-in user with no stored uid gives "0".
		return String.valueOf(getUserPreferences(context).getLong(UID_KEY, 0));
	}

	public static SharedPreferences getSystemPerferences(Context context) {
		return context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void setSystemPreferencesValue(Context context, String key, boolean value) {
		getSystemPerferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setSystemPreferencesValue(Context context, String key, float value) {
		getSystemPerferences(context).edit().putFloat(key, value).commit();
	}

	public static void setSystemPreferencesValue(Context context, String key, long value) {
		getSystemPerferences(context).edit().putLong(key, value).commit();
	}

	public static boolean getBooleanFromSystemPreferences(Context context, String key) {
		return getSystemPerferences(context).getBoolean(key, false);
	}

	public static boolean existKeyFromSystemPreferences(Context context, String key) {
		return getSystemPerferences(context).contains(key);
	}

	/**
	 * AndroidManifest 中 application 的 meta-data
	 */
	public static String getMetaDataByName(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Non-string values pass through String.valueOf, so integer meta-data 123 gives "123";
			// a missing key or a failed package lookup gives null.
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/************************ 屏幕, 输入法和控件 ************************/

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives 15
		// + 0.5, truncated to 15; 3 dp gives 4.5 + 0.5, truncated to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * @return {宽, 高} 像素
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 隐藏输入法, 输入法原来在显示时返回 true
	 */
	public static boolean hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide from, so it returns false.
		if (view == null) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void toggleSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * ScrollView 中的 ListView: 高度设为所有行的高度之和
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is built fresh from the adapter and measured with unbounded specs to get
			// its natural height.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40 px with a 1 px divider give 120 + 2 =
		// 122; an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 用浏览器打开网页
	 */
	public static void goWebPage(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/************************ 日期 ************************/

	public static String formatByPattern(String pattern, long millis) {
		return formatByPattern(pattern, new Date(millis));
	}

	public static String formatByPattern(String pattern, Date date) {
		// A new formatter is built on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean isTody(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Year and day of year are compared in the device's time zone, so "today" follows local
		// midnight.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameWeek(long time1, long time2) {
		// The boxed Long values are compared with equals, not ==, which would compare object
		// identity.
		return getStartOfTheWeek(time1).equals(getStartOfTheWeek(time2));
	}

	/**
	 * 所在星期的开始时间(星期一 0 点)
	 */
	public static Long getStartOfTheWeek(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Days back to Monday: Sunday gives (1 - 2 + 7) % 7 = 6, Wednesday gives (4 - 2 + 7) % 7 =
		// 2, and Monday gives 0.
		int days = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/************************ 字符串 ************************/

	public static int getWordCount(String str) {
		// Counts UTF-16 chars, so a character outside the BMP, such as an emoji, counts as 2.
		return str == null ? 0 : str.length();
	}

	/**
	 * 截取前 limit 个字, 不截断代理对
	 */
	public static String getSubStringForLimit(String str, int limit) {
		if (str == null || str.length() <= limit) {
			return str;
		}
		int end = limit;
		// If the cut would split a surrogate pair, the high half is dropped too: "ab" plus one
		// emoji has length 4, and limit 3 gives "ab".
		if (end > 0 && Character.isHighSurrogate(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(0, end);
	}

	public static boolean vaildateEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isEnglishLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	// GB2312 一级汉字按拼音排序, 每个声母的起始区位码 (区 * 100 + 位), 最后一个是一级汉字的结束
	private static final int[] PINYIN_SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String[] PINYIN_FIRST_LETTER = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	/**
	 * 汉字的拼音首字母(大写), 不是一级汉字时返回 ""
	 */
	public static String pinyinFirstLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (IOException e) {
			return "";
		}
		// Characters outside GB2312, or single-byte ones such as ASCII, do not encode to exactly
		// two bytes and give "".
		if (bytes.length != 2) {
			return "";
		}
		// Each byte minus 160 gives the row and the cell: bytes 0xB0 0xA1 give (176 - 160) * 100 +
		// (161 - 160) = 1601.
		int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		// PINYIN_SEC_POS has one more entry than there are letters, so index i + 1 stays in range;
		// a code in the half-open range from PINYIN_SEC_POS[i] up to PINYIN_SEC_POS[i + 1] takes
		// letter i, and 1601 falls in the first range.
		for (int i = 0; i < PINYIN_FIRST_LETTER.length; i++) {
			if (secPos >= PINYIN_SEC_POS[i] && secPos < PINYIN_SEC_POS[i + 1]) {
				return PINYIN_FIRST_LETTER[i];
			}
		}
		// Codes below the first boundary, or at or above the last, give "".
		return "";
	}

	public static String getStackTrace() {
		// Builds the current call stack as text without throwing, for logging.
		return Log.getStackTraceString(new Throwable());
	}

	/************************ 图片 ************************/

	public static Bitmap readBmpFromFile(File file) {
		return readBmpFromFile(file, 1);
	}

	public static Bitmap readBmpFromFile(File file, int sampleSize) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 2 decodes at half the width and height, a quarter of the pixels; 1
		// keeps full size.
		opts.inSampleSize = sampleSize;
		return BitmapFactoryHelper.getInstance().decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * 联系人头像, 没有时返回 null
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long contactId, long photoId) {
		// The contact's own photo stream is tried first; the data row named by photoId is read
		// only when that stream is null and photoId is positive.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (input != null) {
			return BitmapFactory.decodeStream(input);
		}
		if (photoId > 0) {
			Cursor cursor = cr.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						byte[] data = cursor.getBlob(0);
						if (data != null) {
							return BitmapFactory.decodeByteArray(data, 0, data.length);
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	public static String bitmapToStr64(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100; NO_WRAP keeps the Base64 text on one line, so it can be embedded in
		// a data URI.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Base64 图片包成 data URI
	 */
	public static String wrapBitmap(String base64) {
		// Null passes through as null rather than becoming a data URI ending in "null".
		if (base64 == null) {
			return null;
		}
		return "data:image/jpeg;base64," + base64;
	}
}
