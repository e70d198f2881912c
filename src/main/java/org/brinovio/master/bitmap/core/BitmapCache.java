/*
 * Wraps an LruCache keyed by string whose limit is counted in bitmap bytes; null keys and null
 * bitmaps are never stored.
 */
package org.brinovio.master.bitmap.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps by key, dropping the least recently used past its size in bytes.
 */
public class BitmapCache {
	private final LruCache<String, Bitmap> memoryCache;

	public BitmapCache(ImageCacheParams cacheParams) {
		// The limit is in bytes because sizeOf returns byte counts, e.g. a 256 MB heap gives a 32
		// MB cache.
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public void addToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		// A null key returns null instead of reaching the LruCache.
		return key == null ? null : memoryCache.get(key);
	}

	public static class ImageCacheParams {
		/**
		 * An eighth of the heap the process may use.
		 */
		private final int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		private final String diskCacheDir;

		public ImageCacheParams(String diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}
	}
}
