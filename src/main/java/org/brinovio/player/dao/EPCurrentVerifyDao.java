/*
 * One field with a plain getter and setter; the email is stored as given, with no format check,
 * and is null until set.
 */
package org.brinovio.player.dao;

/**
 * 用于向服务器提交用户当前使用的邮箱并发送验证码到指定邮箱请求的数据封装对象
 */
public class EPCurrentVerifyDao {
	/**
	 * 用户单前使用的邮箱
	 */
	private String currentEmail;

	public String getCurrentEmail() {
		return currentEmail;
	}

	public void setCurrentEmail(String currentEmail) {
		this.currentEmail = currentEmail;
	}
}
