package org.brinovio.master.utils;

/**
 * image加载的回调
 * 
 */
public interface EPImageLoadingCallBack {
	/**
	 * 回调成功时
	 */
	public void onSuccess();
	/**
	 * 回调失败时
	 */
	public void onError();
}
