/*
 * Builds a BeanCollections.DeviceBean for a device id, filling its alarm type, company id and
 * switch state from fixed constants.
 */
package com.brinovio.eapilpanorama.dao;

import com.jaldezo.ltpushtwo.net.BeanCollections;

/**
 * 设备bean 生成器
 */
public class DeviceBeanGenerator {

    private static final String company = "YOUR_COMPANY_ID";
    private static final String switchState = "1";
    private static final String alarmType = "0";
    /**
     * Each call returns a new bean; the given gid goes into both gid and gid_name, and a null gid
     * is stored unchanged.
     */
    public static synchronized BeanCollections.DeviceBean generateDeviceBean(String gid) {
        BeanCollections.DeviceBean dev = new BeanCollections.DeviceBean();
        dev.alarm_type = alarmType;
        dev.company_id = company;
        dev.switch_state = switchState;
        dev.gid = gid;
        dev.gid_name = gid;
        return dev;
    }
}
