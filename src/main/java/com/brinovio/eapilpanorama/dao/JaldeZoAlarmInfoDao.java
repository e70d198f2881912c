/*
 * Mutable row model for the alarm history list. The text fields are filled from the alarm record.
 * bitmap and hasDownload change later, as loading and downloading go on, so one instance is
 * updated in place and the list redraws from it.
 */
package com.brinovio.eapilpanorama.dao;

import android.graphics.Bitmap;

/**
 * One alarm of the alarm history: its device, time, image and video file names, and the loaded
 * thumbnail.
 */
public class JaldeZoAlarmInfoDao {

    private String alarmId;
    private String devId;
    private String deviceName;
    private String addTime;
    /**
     * Despite the Path suffix, these fields hold the file names; nothing here joins them to a
     * directory.
     */
    private String imagePath;
    private String videoPath;
    /**
     * Null until the thumbnail has been loaded, so a view should draw a placeholder while it is
     * null.
     */
    private Bitmap bitmap;
    /**
     * Starts false and changes only through setHasDownload; nothing here checks it against
     * videoPath.
     */
    private boolean hasDownload;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }
}
