// Stand-in for droidfu's cachefu.ImageCache (no registry serves droidfu): image bytes kept in memory by key.
package com.github.droidfu.cachefu;

import android.content.Context;

import java.util.HashMap;

public class ImageCache {

	private final HashMap<String, byte[]> cache;

	public ImageCache(int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		cache = new HashMap<String, byte[]>(initialCapacity);
	}

	// 只用内存缓存
	public void enableDiskCache(Context context, int storageDevice) {
	}

	public synchronized boolean containsKey(String key) {
		return cache.containsKey(key);
	}

	public synchronized byte[] getImageData(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, byte[] imageData) {
		cache.put(key, imageData);
	}
}
