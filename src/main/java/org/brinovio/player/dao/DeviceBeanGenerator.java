/*
 * Builds BeanCollections.DeviceBean objects for a device id, filling the alarm type, company and
 * language fields from three fixed strings.
 */
package org.brinovio.player.dao;

import com.sydefen.net.BeanCollections;

public class DeviceBeanGenerator {
	private static final String company = "YOUR_COMPANY_ID";
	private static final String language = "1";
	private static final String alarmType = "0";

	/**
	 * Each call returns a new bean with gid copied into both devno and devname, even when gid is
	 * null.
	 */
	public static synchronized BeanCollections.DeviceBean generateDeviceBean(String gid) {
		BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
		deviceBean.alarmtype = alarmType;
		deviceBean.comid = company;
		deviceBean.language = language;
		deviceBean.devno = gid;
		deviceBean.devname = gid;
		return deviceBean;
	}

}
