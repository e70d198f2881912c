package org.brinovio.master.http.entityhandler;

/**
 * 文件下载回调函数，用于指定当前下载的进度
 *
 */
public interface EntityCallBack {
	
	/**
	 * 回调函数，用于接收当前文件的总大小，以及下载的大小
	 * @param filesize 文件大小
	 * @param downloadSize 当前被下载的大小
	 * @param exception 是否发生异常
	 */
	void callBack(long filesize,long downloadSize,boolean exception);
}
