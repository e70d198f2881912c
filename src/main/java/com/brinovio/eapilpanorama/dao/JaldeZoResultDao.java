/*
 * Holds a generic reply as an int CODE and a plain String DESC; CODE reads 0 until set.
 */
package com.brinovio.eapilpanorama.dao;

public class JaldeZoResultDao {

	private int CODE;
	private String DESC;

	public int getCODE() {
		return CODE;
	}

	public void setCODE(int cODE) {
		CODE = cODE;
	}

	public String getDESC() {
		return DESC;
	}

	public void setDESC(String dESC) {
		DESC = dESC;
	}

}
