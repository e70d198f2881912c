/*
 * Plain mutable holder with a getter and setter for each field and no validation. All four values
 * stay the strings the file list gives, unparsed.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * A video on the camera's card as its file list names it: where it is, its thumbnail, its date
 * and its time.
 */
public class CameraLocalVideoDao {
	private String filePath;
	private String videoImage;
	/**
	 * Date and time are separate strings, and nothing here joins or orders them.
	 */
	private String videoDate;
	private String videoTime;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getVideoDate() {
		return videoDate;
	}

	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}
}
