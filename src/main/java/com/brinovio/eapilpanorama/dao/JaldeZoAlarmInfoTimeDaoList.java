/*
 * Groups alarm records under one alarm date string, the by-date counterpart of
 * JaldeZoAlarmInfoDaoList; the setter keeps the caller's list itself.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

public class JaldeZoAlarmInfoTimeDaoList {
    private String alarmDate;
    private List<JaldeZoAlarmInfoDao> infoDaos;

    public String getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    public List<JaldeZoAlarmInfoDao> getInfoDaos() {
        return infoDaos;
    }

    public void setInfoDaos(List<JaldeZoAlarmInfoDao> infoDaos) {
        this.infoDaos = infoDaos;
    }
}
