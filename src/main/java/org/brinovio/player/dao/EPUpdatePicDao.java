package org.brinovio.player.dao;

/**
 * Carries the picture data and a picture URL, plus the inherited result fields.
 */
public class EPUpdatePicDao extends ResultTypeDao {

	private String picData;

	private String pictureUrl;

	public String getPicData() {
		return picData;
	}

	public void setPicData(String picData) {
		this.picData = picData;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
