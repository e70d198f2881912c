/*
 * Holds one current email address string, stored as given with no format check.
 */
package com.brinovio.eapilpanorama.dao;

public class EPCurrentVerifyDao {
	
	private String currentEmail;

	public String getCurrentEmail() {
		return currentEmail;
	}

	public void setCurrentEmail(String currentEmail) {
		this.currentEmail = currentEmail;
	}

}
