/*
 * Shared result codes and endpoint constants. onResult receives the server's re code unchanged, or
 * COMMUNICATE_ERROR when the request or parsing fails.
 */
package com.sydefen.net;

public interface INetResponse {
    //请求结果
    int COMMUNICATE_ERROR=-1;
    int ERROR_KEY=-10;
    int REQUEST_COMPLETE=100;
    int SUCCESSFUL=1;
    int FAILURE=2;
    int PARAMETER_ERROR=3;
    int DEVICE_INFO_ERROR=4;
    int ILLEGAL_KEY=5;
    int TOKEN_ERROR = 6;
    //请求类型 接口
    String AUTH			    ="http://version.vendor.example/g_sdkauth.php";
    String ALARM_SET_URL    ="http://lbs.pushservice.example/pda_mao_api.php";

   void onResult(int ResultCode);
}
