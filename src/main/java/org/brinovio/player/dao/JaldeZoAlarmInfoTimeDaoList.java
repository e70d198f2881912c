/*
 * Groups alarm entries by date: alarmDate labels the group, and infoDaos holds the
 * JaldeZoAlarmInfoDao records for it.
 */
package org.brinovio.player.dao;

import java.util.List;

/**
 * Class Function:报警信息已时间的模式展示告警信息列表使用
 */
public class JaldeZoAlarmInfoTimeDaoList {

    /**
     * Stored as given with no parsing, so this class enforces no date format.
     */
    private String alarmDate;
    private List<JaldeZoAlarmInfoDao> infoDaos;

    /**
     * 报警日期
     */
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
