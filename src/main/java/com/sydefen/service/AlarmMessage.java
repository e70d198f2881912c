/*
 * Serializable holder for one pushed alarm, so it can travel in an Intent extra or a Bundle. Most
 * fields have only a setter here; only gid, deviceName, channelId and alarmTime can be read back.
 * Which fields are set for a message depends on alarmType.
 */
package com.sydefen.service;

import java.io.Serializable;

/**
 * One alarm or notice from the push broker: a device alarm (alarmType 1), a 433 sensor alarm (0)
 * or a prompt (2), with the fields of its form.
 */
public class AlarmMessage implements Serializable {
	/**
	 * The only int field, set through setAlarmType and never read back in this class.
	 */
	private int alarmType;
	private String orgAlarmInfo;
	private String alarminfo;
	private String companyID;
	/**
	 * gid, deviceName, channelId and alarmTime are the fields with getters, and each stays null
	 * until its setter runs.
	 */
	private String gid;
	private String typeCode;
	private String certificate;
	private String deviceName;
	private String channelId;
	private String typeName;
	private String alarmTime;
	private String sensorName;
	private String gatewayId;
	private String token;
	private String ptype;
	private String message;
	private String remark;
	private String pemname;

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public void setOrgAlarmInfo(String orgAlarmInfo) {
		this.orgAlarmInfo = orgAlarmInfo;
	}

	public void setAlarminfo(String alarminfo) {
		this.alarminfo = alarminfo;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPemname(String pemname) {
		this.pemname = pemname;
	}
}
