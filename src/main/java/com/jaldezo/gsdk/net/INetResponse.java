/*
 * Reports one integer result code and holds the server addresses and result codes used by the
 * network requests; userAuth passes the server's re value through and substitutes
 * COMMUNICATE_ERROR when the request or parsing fails.
 */
package com.jaldezo.gsdk.net;

/**
 * 请求返回回调
 *
 */
public interface INetResponse {
	public void onResult(int re);
	/********授权*********/
	public static final String USER_AUTH = "http://cloud.service.example/g_sdkauth.php";  
	/********验证*********/
	public static final String AUTH = "http://auth.service.example/g_sdkauth.php";  
	
	/************错误码************/
	// 授权成功
	public static final int SUCCESSFUL = 1;
	// 授权失败
	public static final int FAILURE = 2;
	// 通信错误
	public static final int COMMUNICATE_ERROR = -1;
	// 参数错误
	public static final int PARAMETER_ERROR = 3;
	// 设备信息错误
	public static final int DEVICE_INFO_ERROR = 4;
	// 密钥错误
	public static final int ERROR_KEY = 4;
	// 非法密码
	public static final int ILLEGAL_KEY = 5;
	// token错误
	public static final int TOKEN_ERROR = 6;
	//请求完成
	public static final int REQUEST_COMPLETE = 100;
	
}
