package org.brinovio.master.bitmap.core;

import android.graphics.Bitmap;

/**
 * 内存缓存
 */
public interface IMemoryCache {
	/**
	 * 获得缓存
	 * @param key  图片的key
	 * @return
	 */
	Bitmap get(String key);
	
	/**
	 * 存放缓存
	 * @param key
	 * @param value
	 */
	void put(String key, Bitmap value);
	
	/**
	 * 移除不用的缓存
	 * @param key
	 */
	void remove(String key);
	
	/**
	 * 移除全部缓存
	 */
	void evictAll();
}
