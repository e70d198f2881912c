/*
 * Holds one verification code string, stored as given with no length or format check.
 */
package com.brinovio.eapilpanorama.dao;

/**验证码结果返回类**/
public class VertifyCodeDao {

	/**验证码**/
	private String verifycode;

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
	
}
