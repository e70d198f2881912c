package org.brinovio.player.dao;

/**
 * Holds a single share code string.
 */
public class EPShareCode {
	private String sharecode;

	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}
}
