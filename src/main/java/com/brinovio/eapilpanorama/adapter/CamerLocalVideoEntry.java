/*
 * Plain holder pairing a date string with the list of local videos stored under it, read and
 * written only through its getters and setters.
 */
package com.brinovio.eapilpanorama.adapter;

import com.brinovio.eapilpanorama.dao.CameraLocalVideoDao;

import java.util.List;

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
