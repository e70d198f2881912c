/*
 * Holds the current password and the new one for a change request as plain strings, with getters
 * and setters that do no checks.
 */
package org.brinovio.player.dao;

public class ChangePasswordDao {
	private String password;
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
