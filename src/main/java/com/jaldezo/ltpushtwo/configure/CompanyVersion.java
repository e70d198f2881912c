/*
 * Constant order matters, because each ordinal indexes LTAliPushConfigure's host and key arrays.
 */
package com.jaldezo.ltpushtwo.configure;

public enum CompanyVersion {
    JALDEZO_PUSH_V1, JALDEZO_PUSH_V2, TIANDIKUANSHI, CHUANGGAO, OKVIEW, XUNMEI, XVR,
}
