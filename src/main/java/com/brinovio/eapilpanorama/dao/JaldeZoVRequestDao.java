/*
 * Holds the version strings returned for a device: app and chip firmware, hardware version and
 * release time, all kept unparsed, so callers have to parse them to compare versions.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * 版本号返回结果
 **/
public class JaldeZoVRequestDao {

	private String AppCom;// 手机固件版本
	private String HDVersion;// 硬件版本号
	private String ReleaseTime;// 发布时间
	private String SolCom;// 芯片固件版本

	public String getAppCom() {
		return AppCom;
	}

	public void setAppCom(String appCom) {
		AppCom = appCom;
	}

	public String getHDVersion() {
		return HDVersion;
	}

	public void setHDVersion(String hDVersion) {
		HDVersion = hDVersion;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public String getSolCom() {
		return SolCom;
	}

	public void setSolCom(String solCom) {
		SolCom = solCom;
	}

}
