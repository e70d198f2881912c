/*
 * Holds four strings, SolCom, AppCom, ReleaseTime and HDVersion, for a version request. Each is
 * null until set and stored as given.
 */
package org.brinovio.player.dao;

public class JaldeZoVRequestDao {
	private String SolCom;
	private String AppCom;
	private String ReleaseTime;
	private String HDVersion;

	public String getAppCom() {
		return AppCom;
	}

	public void setAppCom(String appCom) {
		AppCom = appCom;
	}

	public String getHDVersion() {
		return HDVersion;
	}

	/**
	 * The parameter name differs from the field in case, so the bare assignment reaches the field
	 * without this.
	 */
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
