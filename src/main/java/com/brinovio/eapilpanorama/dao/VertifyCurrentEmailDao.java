/*
 * Pairs the current email address with a verification code so both travel in one object; neither
 * value is checked here.
 */
package com.brinovio.eapilpanorama.dao;

public class VertifyCurrentEmailDao {
	
	private String currentEmail;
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
