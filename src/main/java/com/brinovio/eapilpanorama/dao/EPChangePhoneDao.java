/*
 * Carries a phone number change request: a command string plus the current and new phone numbers,
 * each a plain field with a getter and setter and no format checks.
 */
package com.brinovio.eapilpanorama.dao;

public class EPChangePhoneDao {

	private String cmd;// 命令
	private String currentPhoneNum;// 当前手机号
	private String newPhoneNum;// 新手机号

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCurrentPhoneNum() {
		return currentPhoneNum;
	}

	public void setCurrentPhoneNum(String currentPhoneNum) {
		this.currentPhoneNum = currentPhoneNum;
	}

	public String getNewPhoneNum() {
		return newPhoneNum;
	}

	public void setNewPhoneNum(String newPhoneNum) {
		this.newPhoneNum = newPhoneNum;
	}

}
