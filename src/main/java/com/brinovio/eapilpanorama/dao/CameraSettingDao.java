/*
 * Carries a camera setting request as a command string and its parameter string, both null until
 * set.
 */
package com.brinovio.eapilpanorama.dao;

public class CameraSettingDao {

	private String CMD;// 命令
	private String PAR;// 参数

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String cMD) {
		CMD = cMD;
	}

	public String getPAR() {
		return PAR;
	}

	public void setPAR(String pAR) {
		PAR = pAR;
	}

}
