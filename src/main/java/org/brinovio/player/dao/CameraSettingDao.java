/*
 * Wraps a camera setting request as two strings, a command and its parameter, both null until set
 * and stored as given.
 */
package org.brinovio.player.dao;

/**
 * 相机设置请求数据封装对象
 */
public class CameraSettingDao {
	/**
	 * 命令
	 */
	private String CMD;
	/**
	 * 参数
	 */
	private String PAR;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public String getPAR() {
		return PAR;
	}

	public void setPAR(String PAR) {
		this.PAR = PAR;
	}

}
