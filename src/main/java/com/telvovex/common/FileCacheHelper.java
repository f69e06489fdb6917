/*
 * File helpers: saving a bitmap as a JPEG under external storage with a toast reporting the
 * result, and storing or loading Serializable objects with Java serialization. readObject and
 * saveObject report failure through their return value instead of throwing, so callers check for
 * null or false.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.telvovex.activites.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileCacheHelper {
	/** 图片保存目录 */
	private static final String SAVE_IMAGE_DIR = "QAsk";

	/**
	 * 把图片保存到SD卡并提示结果
	 */
	public static void saveBmpToSd(Bitmap bitmap, Context context) {
		// Without mounted external storage nothing is written; only a toast is shown.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Utils.showToastInfo(context, R.string.sdcard_not_available);
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SAVE_IMAGE_DIR);
		dir.mkdirs();
		// The file name is the current time in milliseconds, so each save makes a new file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Utils.showToastInfo(context, saved ? R.string.save_image_success : R.string.save_image_failed);
		} catch (Exception e) {
			Utils.showToastInfo(context, R.string.save_image_failed);
		}
	}

	public static boolean hasCache(String path) {
		return new File(path).exists();
	}

	/**
	 * 读取序列化保存的对象, 失败时返回null
	 */
	public static Object readObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把对象序列化保存到文件
	 */
	public static boolean saveObject(Serializable object, String path) {
		try {
			// Parent directories are created first; a path with no parent directory makes
			// getParentFile return null, and the caught exception gives false.
			new File(path).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
