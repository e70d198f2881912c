/*
 * Callback contract for NetworkRequest.post, which reports each call through one of the two
 * methods along with one of the result codes below.
 */
package com.jaldezo.ltpushtwo.net;

import java.io.IOException;

public interface INetworkResponse {

    /*******************************Response Code**********************************/
    int ERR_RESULT_FAILURE = -1;
    int ECODE_RESULT_SUCCEED = 1;
    /**
     * Also passed to onSucceed when the reply body is null.
     */
    int ERR_ANALYSIS_DATA = 2;


    /**
     * 请求失败
     *
     * @param reCode
     * @param e
     */
    void onFailure(int reCode, IOException e);

    /**
     * 请求成功
     *
     * @param reCode
     * @param response
     */
    void onSucceed(int reCode, String response);
}
