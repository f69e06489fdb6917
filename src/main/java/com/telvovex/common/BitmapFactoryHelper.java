/*
 * Wraps BitmapFactory decoding and records every decoded bitmap in a map, paired with the string
 * from Utils.getStackTrace(). Callers can then recycle one bitmap, recycle all tracked ones, or
 * log where each came from. Any Throwable thrown while decoding, including an out-of-memory error,
 * is caught and replaced by the configured errorBitmap. getInstance lazily creates and reuses a
 * shared instance, and map access is guarded by the instance's monitor.
 */
package com.telvovex.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 防止OOM单例类
 */
public class BitmapFactoryHelper {

	private final String Tag = "BitmapFactoryHelper";

	/**
	 * Maps each tracked bitmap to the text captured when it was decoded; entries are removed only
	 * by the recycle methods.
	 */
	private HashMap<Bitmap, String> bmpMap;

	/**
	 * Returned to callers when decoding throws. The decode methods never add it to bmpMap, and
	 * recycleBitmapFromBmpMap excludes it, so it survives per-bitmap recycling.
	 */
	private Bitmap errorBitmap = null;// 解码失败时返回的Bitmap

	public void setErrorBitmap(Bitmap errorBitmap) {
		this.errorBitmap = errorBitmap;
	}

	public static BitmapFactoryHelper _instance;

	public static BitmapFactoryHelper getInstance() {
		if (_instance == null) {
			_instance = new BitmapFactoryHelper();
		}
		return _instance;
	}

	public BitmapFactoryHelper() {
		bmpMap = new HashMap<Bitmap, String>();
	}

	public void putBitmapToMap(Bitmap bmp) {
		// BitmapFactory returns null when data cannot be decoded; that case is not tracked, and
		// the caller receives null rather than errorBitmap.
		if (bmp != null) {
			synchronized (this) {
				bmpMap.put(bmp, Utils.getStackTrace());
			}
		}
	}

	/**
	 * 返回的Bitmap需要 Recycle
	 * 
	 * @param data
	 * @param offset
	 * @param length
	 * @return
	 */
	public Bitmap decodeByteArray(byte[] data, int offset, int length) {

		Bitmap result;
		try {
			result = BitmapFactory.decodeByteArray(data, offset, length);
			putBitmapToMap(result);
		} catch (Throwable e) {
			Log.d(Tag, "decodeByteArray error " + errorBitmap);
			// errorBitmap is itself null if setErrorBitmap was never called.
			result = errorBitmap;
		}

		return result;
	}

	/**
	 * 返回的Bitmap需要 Recycle
	 * 
	 * @param pathName
	 * @param opts
	 * @return
	 */
	public Bitmap decodeFile(String pathName, Options opts) {
		Bitmap result;
		try {
			result = BitmapFactory.decodeFile(pathName, opts);
			putBitmapToMap(result);
		} catch (Throwable e) {
			Log.d(Tag, "decodeFile error " + errorBitmap);
			result = errorBitmap;
		}

		return result;
	}

	/**
	 * 返回的Bitmap需要 Recycle
	 * 
	 * @param inputStream
	 * @return
	 */
	public Bitmap decodeStream(InputStream inputStream) {
		Bitmap result;
		try {
			result = BitmapFactory.decodeStream(inputStream);
			putBitmapToMap(result);
		} catch (Throwable e) {
			Log.d(Tag, "decodeStream error " + errorBitmap);
			result = errorBitmap;
		}

		return result;
	}

	/**
	 * 返回的Bitmap需要 Recycle
	 * 
	 * @param is
	 * @param outPadding
	 * @param opts
	 * @return
	 */
	public Bitmap decodeStream(InputStream is, Rect outPadding, Options opts) {
		Bitmap result;
		try {
			result = BitmapFactory.decodeStream(is, outPadding, opts);
			putBitmapToMap(result);
		} catch (Throwable e) {
			Log.d(Tag, "decodeStream 2 error " + errorBitmap);
			result = errorBitmap;
		}
		return result;
	}

	/**
	 * 返回的Bitmap需要 Recycle
	 * 
	 * @param res
	 * @param id
	 * @return
	 */
	public Bitmap decodeResource(Resources res, int id) {

		Bitmap result;
		try {
			result = BitmapFactory.decodeResource(res, id);
			putBitmapToMap(result);
		} catch (Throwable e) {
			Log.d(Tag, "decodeResource error " + errorBitmap);
			result = errorBitmap;
		}

		return result;
	}

	public void recycleBitmapFromBmpMap(Bitmap bmp) {
		synchronized (this) {
			// The shared errorBitmap is never recycled here, because later failed decodes still
			// hand it out.
			if (bmp != null && bmp != errorBitmap) {
				bmpMap.remove(bmp);
				bmp.recycle();
			}
		}
	}

	public void recycleAllBitmaps() {
		synchronized (this) {
			if (!bmpMap.isEmpty()) {
				Set<Entry<Bitmap, String>> bEntrys = bmpMap.entrySet();
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// map is emptied.
				for (Iterator<Entry<Bitmap, String>> it = bEntrys.iterator(); it.hasNext();) {
					Entry<Bitmap, String> entry = it.next();
					Bitmap bmp = entry.getKey();
					if (bmp != null) {
						it.remove();
						bmp.recycle();
					}
				}
			}
		}
	}

	public void recycleErrorBitmap() {
		// After this, failed decodes return null until setErrorBitmap is called again.
		if (errorBitmap != null) {
			Log.d(Tag, "recycle error bitmap");
			errorBitmap.recycle();
			errorBitmap = null;
		}
	}

	/**
	 * Synchronized on the same monitor as the map changes, so the count and entries are read
	 * together.
	 */
	public synchronized void printBmpsInfo() {
		Log.d(Tag, "printBmpsInfo bmp size=" + bmpMap.size());
		Set<Entry<Bitmap, String>> bEntrys = bmpMap.entrySet();
		for (Iterator<Entry<Bitmap, String>> it = bEntrys.iterator(); it.hasNext();) {
			Entry<Bitmap, String> entry = it.next();
			Log.d(Tag, "bmp source=" + entry.getValue() + " bmp=" + entry.getKey());
		}
	}
}
