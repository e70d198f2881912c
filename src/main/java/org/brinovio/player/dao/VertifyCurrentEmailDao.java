/*
 * Pairs the current email with a verification code in one object. Both are plain strings, null
 * until set and stored without checks.
 */
package org.brinovio.player.dao;

/**
 * 用户当前使用邮箱数据封装对象
 */
public class VertifyCurrentEmailDao {
	/**
	 * 邮箱
	 */
	private String currentEmail;

	/**
	 * 验证码
	 */
	private String verifycode;

	public String getCurrentEmail() {
		return currentEmail;
	}

	public void setCurrentEmail(String currentEmail) {
		this.currentEmail = currentEmail;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

}
