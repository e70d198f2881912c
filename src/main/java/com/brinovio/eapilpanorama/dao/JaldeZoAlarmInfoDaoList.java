/*
 * Groups alarm records for one camera, pairing the camera name and device id with its list of
 * JaldeZoAlarmInfoDao entries; the setter keeps the caller's list itself, not a copy.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

public class JaldeZoAlarmInfoDaoList {

	private String cameraName;
	private String devId;
	private List<JaldeZoAlarmInfoDao> infoDaos;

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public List<JaldeZoAlarmInfoDao> getInfoDaos() {
		return infoDaos;
	}

	public void setInfoDaos(List<JaldeZoAlarmInfoDao> infoDaos) {
		this.infoDaos = infoDaos;
	}

}
