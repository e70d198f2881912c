/*
 * Keeps the period as display strings, not parsed times, so it reads back exactly as it was shown.
 * Nothing here checks their format.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * The detection period last shown before the period switch was turned off: its begin and end
 * labels and its days as a run of '1'/'0' from Monday.
 */
public class EPLocalMotionDateDao {

    private int id;
    private String beginTime;
    private String endTime;
    /**
     * One character per weekday starting on Monday, so "1111100" means Monday to Friday.
     */
    private String bitSet;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBitSet() {
        return bitSet;
    }

    public void setBitSet(String bitSet) {
        this.bitSet = bitSet;
    }
}
