/*
 * Holds a command string with the current and new phone numbers for a phone change request. The
 * numbers are kept as strings, with no format check and no check that they differ.
 */
package org.brinovio.player.dao;

public class EPChangePhoneDao {
	private String cmd;
	private String currentPhoneNum;
	private String newPhoneNum;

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
