/*
 * Helpers for size formatting, dates, resource lookup by name, cache file naming and launching
 * activities. hashName supplies the file names that DownloadingService and NetworkHelper use for
 * downloaded files.
 */
package com.es.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 格式化及其它杂项工具
 */
public class ExchangeUtils {

	/** 应用大小，如 "1.2 MB" */
	public static String format(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/** 带标签的应用大小，用于详情对话框 */
	public static String formatSize(Context context, long size) {
		// Looks up the "exchange_size" string by name and fills its format argument with the
		// human-readable size.
		return context.getString(ResourceIds.getInstance(context).getStringId("exchange_size"),
				format(context, size));
	}

	public static String formatNow() {
		// Uses the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getTimezone(Context context) {
		return TimeZone.getDefault().getID();
	}

	/** 由地址得到缓存文件名 */
	public static String hashName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// "%032x" pads the positive BigInteger to 32 hex digits, keeping the leading zeros a
			// digest starting with a zero byte would otherwise lose.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Falls back to the decimal String.hashCode, which can be negative, when MD5 or UTF-8
			// is unavailable.
			return String.valueOf(url.hashCode());
		}
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launchable activity is silently ignored.
		if (intent != null)
			context.startActivity(intent);
	}

	public static void openTarget(Context context, String target) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
	}
}
