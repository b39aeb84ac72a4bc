/*
 * Keeps decoded bitmaps in memory keyed by URL, evicting the least recently used once their total
 * passes one eighth of the heap limit.
 */
package com.oblarel.wangyi.ansyimage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * BitmapCache:图片内存缓存，占用最大内存的 1/8
 */
public class BitmapCache {
	private final LruCache<String, Bitmap> cache;

	public BitmapCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the limit; the floor of 1 stops a tiny bitmap
				// from costing nothing.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
