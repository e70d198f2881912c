package org.brinovio.master.bitmap.download;

/**
 * 下载器
 */
public interface Downloader {
	/**
	 * 下载图片
	 * 
	 * @param url
	 *            图片的url
	 * @return
	 */
	public byte[] download(String url);
}
