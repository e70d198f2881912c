/*
 * Holds one push message as an int code and its received text, set and read through plain
 * accessors with no checks.
 */
package com.brinovio.eapilpanorama.dao;

/**推送信息的实体类**/
public class BrinovioPushDao {

	private int code;
	private String recvMessage;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getRecvMessage() {
		return recvMessage;
	}
	public void setRecvMessage(String recvMessage) {
		this.recvMessage = recvMessage;
	}
	
}
