package com.brinovio.eapilpanorama.dao;

/**
 * Holds a share code and the uuid of the camera it belongs to.
 */
public class EPShareCode {
	private String sharecode;
	private String uuid;

	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public String getUuid() {
		return uuid;
	}
}
