/*
 * Serializable pair of long values marking the start and end of a video download; the setters
 * never check that the end is not before the begin.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

public class EPDownloadVideoTimeDao implements Serializable{

	private static final long serialVersionUID = 1L;
	private long beginDownloadTime;
	private long endDownloadTime;
	
	public long getBeginDownloadTime() {
		return beginDownloadTime;
	}
	public void setBeginDownloadTime(long beginDownloadTime) {
		this.beginDownloadTime = beginDownloadTime;
	}
	public long getEndDownloadTime() {
		return endDownloadTime;
	}
	public void setEndDownloadTime(long endDownloadTime) {
		this.endDownloadTime = endDownloadTime;
	}
}
