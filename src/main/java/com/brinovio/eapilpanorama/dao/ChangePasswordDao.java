/*
 * Holds the old and new password strings for a password change; neither accessor compares or
 * validates the two values.
 */
package com.brinovio.eapilpanorama.dao;

/**更改密码类**/
public class ChangePasswordDao {

	/**旧密码**/
	private String password;
	/**新密码*/
	private String passwordnew;
	public String getPassword() {
		return password;
	}
	public String getPasswordnew() {
		return passwordnew;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPasswordnew(String passwordnew) {
		this.passwordnew = passwordnew;
	}
	
}
