/*
 * Carries a push result as an int code, 0 until set, and a received message string, each behind a
 * plain getter and setter.
 */
package org.brinovio.player.dao;

public class BrinovioPushDao {
	// 返回码
	private int code;
	// 消息内容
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
