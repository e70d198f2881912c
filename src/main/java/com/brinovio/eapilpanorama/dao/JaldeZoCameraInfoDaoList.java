/*
 * Splits a camera list result into the cameraown and camerashare lists of JaldeZoCameraInfoDao, on
 * top of the fields inherited from ResultTypeDao.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

public class JaldeZoCameraInfoDaoList extends ResultTypeDao {

	private static final long serialVersionUID = 1L;
	private List<JaldeZoCameraInfoDao> cameraown;
	private List<JaldeZoCameraInfoDao> camerashare;
	public List<JaldeZoCameraInfoDao> getCamerashare() {
		return camerashare;
	}

	public void setCamerashare(List<JaldeZoCameraInfoDao> camerashare) {
		this.camerashare = camerashare;
	}

	public List<JaldeZoCameraInfoDao> getCameraown() {
		return cameraown;
	}

	public void setCameraown(List<JaldeZoCameraInfoDao> cameraown) {
		this.cameraown = cameraown;
	}

}
