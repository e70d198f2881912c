/*
 * One string field with a plain getter and setter; the value is stored as given, with no checks.
 */
package org.brinovio.player.dao;

/**
 * 验证码数据封装类
 */
public class VertifyCodeDao {
	/**
	 * 验证码
	 */
	private String verifycode;

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
}
