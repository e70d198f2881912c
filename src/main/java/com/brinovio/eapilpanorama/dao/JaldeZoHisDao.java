/*
 * Stores the Calendars by reference, so changing a returned Calendar also changes the stored span.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.Calendar;

/**
 * One recorded span found on the device; type 2 is a motion recording.
 */
public class JaldeZoHisDao {

    /**
     * A span from 10:00:00 to 10:05:00 is two Calendars on the same day. Nothing here checks that
     * start comes before end.
     */
    private Calendar startTime;
    private Calendar endTime;
    private int type;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
