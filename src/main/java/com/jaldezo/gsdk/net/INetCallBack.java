/*
 * Receives a parsed server reply together with its numeric re code, or a failure that carries no
 * data.
 */
package com.jaldezo.gsdk.net;

import com.google.gson.JsonObject;

/**
 * 网络请求返回回调
 *
 */
public interface INetCallBack {
	public void onFailed();
	public void onSucccessed(int re,final JsonObject jsonObject);
}
