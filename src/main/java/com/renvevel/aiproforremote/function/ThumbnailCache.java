/*
 * Keeps thumbnails and strings in two least-recently-used memory caches keyed by string, shared
 * through one lazily created instance.
 */
package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ThumbnailCache {

	private static ThumbnailCache instance;

	private static LruCache<String, Bitmap> myMemoryCache;
	private static LruCache<String, String> myStringCache;

	private ThumbnailCache() {
		// Budget in KB is one twelfth of the heap limit: a 256 MB limit gives 268435456/1024/12 =
		// 21845 KB, and the string cache gets a quarter of that, 5461.
		final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 12;
		myMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weight in KB: a 135x81 ARGB_8888 thumbnail has 540 bytes per row, so 540*81/1024
				// = 42; a bitmap under 1 KB weighs 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		myStringCache = new LruCache<String, String>(cacheSize / 4) {
			@Override
			protected int sizeOf(String key, String value) {
				// Weight in KB plus one, so that no string weighs 0. For example, 100 chars gives
				// 100*8*2/1024 + 1 = 2, and strings under 64 chars weigh 1.
				return value.length() * 8 * 2 / 1024 + 1;
			}
		};
	}

	public static ThumbnailCache getInstance() {
		if (instance == null) {
			instance = new ThumbnailCache();
		}
		return instance;
	}

	// cache string
	public String getStringFromCache(String uri) {
		return myStringCache.get(uri);
	}

	public void addStringToCache(String uri, String string) {
		// LruCache rejects null values, so a null string is skipped.
		if (string != null)
			myStringCache.put(uri, string);
	}

	// cache thumbnails
	public Bitmap getThumbFromCache(String name) {
		Bitmap bitmap = myMemoryCache.get(name);
		// A recycled bitmap stays in the cache but is reported as a miss.
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}

	public void addThumbToCache(String name, Bitmap bitmap) {
		if (bitmap != null) {
			myMemoryCache.put(name, bitmap);
		}
	}

}
