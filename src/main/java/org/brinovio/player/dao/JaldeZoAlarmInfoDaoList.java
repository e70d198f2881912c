/*
 * Groups alarm entries under one device: devId and cameraName identify the device, and infoDaos
 * holds its JaldeZoAlarmInfoDao records.
 */
package org.brinovio.player.dao;

import java.util.List;

/**
 * 告警数据集合信息
 */

public class JaldeZoAlarmInfoDaoList {

    /**
     * 用户设备名称以及设备ID
     */
    private String devId;
    private String cameraName;
    /**
     * The list is stored and returned by reference, so edits made through the getter change this
     * object's list. It is null until setInfoDaos is called.
     */
    private List<JaldeZoAlarmInfoDao> infoDaos;

    /**
     * 用户设置的设备名称
     */
    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * 设备真实名称
     */
    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public List<JaldeZoAlarmInfoDao> getInfoDaos() {
        return infoDaos;
    }

    public void setInfoDaos(List<JaldeZoAlarmInfoDao> infoDaos) {
        this.infoDaos = infoDaos;
    }

}
