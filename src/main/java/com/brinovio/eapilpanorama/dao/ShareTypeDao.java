/*
 * Pairs a share option name with an int image value, both set in the single constructor and
 * changeable later through setters.
 */
package com.brinovio.eapilpanorama.dao;

public class ShareTypeDao {

	private String shareName;
	private int share_img;
	/**
	 * With no no-arg constructor, every instance needs both values up front.
	 */
	public ShareTypeDao(String shareName, int share_img) {
		this.shareName = shareName;
		this.share_img = share_img;
	}
	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public int getShare_img() {
		return share_img;
	}
	public void setShare_img(int share_img) {
		this.share_img = share_img;
	}
}
