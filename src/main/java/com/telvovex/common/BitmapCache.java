/*
 * Hands bitmaps between callers through a static map by id; popBmp returns and removes the entry,
 * so a second pop yields null.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {

	private static HashMap<String,Bitmap> bmpMap =  new HashMap<String,Bitmap>();
	
	public static void putBmp(String id ,Bitmap bmp)
	{
		bmpMap.put(id, bmp);
	}
	
	public static Bitmap popBmp(String id)
	{
		Bitmap bmp = bmpMap.get(id);
		bmpMap.remove(id);
		return bmp;
	}
}
