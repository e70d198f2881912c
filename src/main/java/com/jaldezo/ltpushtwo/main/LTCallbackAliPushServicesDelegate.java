/*
 * Callback contract for push operations: one failure method, one success method, and the string
 * result codes they carry.
 */
package com.jaldezo.ltpushtwo.main;

public interface LTCallbackAliPushServicesDelegate {
    String ERR_RESULT_FAILURE = "-1";
    String ERR_NOT_INITIALIZED = "-100";
    String CODE_RESULT_SUCCEED = "1";
    void callbackExcute_failed(String err_result,String err_message);
    void callbackExcute_succeed(String result_code,String result);
}
