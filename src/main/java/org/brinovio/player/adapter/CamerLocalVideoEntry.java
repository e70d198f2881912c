/*
 * Holds a date string together with a list of CameraLocalVideoDao records, exposed through plain
 * getters and setters that do no checks.
 */
package org.brinovio.player.adapter;

import java.util.List;

import org.brinovio.player.dao.CameraLocalVideoDao;

/**
 * group class for gridview
 * 视频列表类
 */
public class CamerLocalVideoEntry {

	private String videoDate;
	private List<CameraLocalVideoDao> videoList;
	public String getVideoDate() {
		return videoDate;
	}
	
	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}
	
	public List<CameraLocalVideoDao> getVideoList() {
		return videoList;
	}
	
	public void setVideoList(List<CameraLocalVideoDao> videoList) {
		this.videoList = videoList;
	}
	
}
