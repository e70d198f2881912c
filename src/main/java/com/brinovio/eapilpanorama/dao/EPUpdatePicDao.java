/*
 * Carries a picture URL and the picture's base64 content, alongside the fields inherited from
 * ResultTypeDao.
 */
package com.brinovio.eapilpanorama.dao;

public class EPUpdatePicDao extends ResultTypeDao {

	private String pictureUrl;
	// 图片内容base64
	private String picData;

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
