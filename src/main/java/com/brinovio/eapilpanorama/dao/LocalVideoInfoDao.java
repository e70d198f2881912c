/*
 * Describes one local media item: path, date string, length text, a long time value and whether it
 * is a video, plus the selection flag isChoosen and the delete-mode flag isDelStatus. Both flags
 * are plain booleans that do not affect each other, so switching isDelStatus off leaves isChoosen
 * as it was.
 */
package com.brinovio.eapilpanorama.dao;

public class LocalVideoInfoDao {

    private String date;
    private boolean isChoosen;
    private String videoPath;//视频路径
    /**
     * The length is stored as text and not computed from the file here.
     */
    private String videoLength;
    private boolean isVideo;
    private boolean isDelStatus;//是否为删除状态
    /**
     * time defaults to 0 until set; its unit is whatever the caller stores.
     */
    private long time;
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDelStatus() {
        return isDelStatus;
    }

    public void setDelStatus(boolean delStatus) {
        isDelStatus = delStatus;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public boolean isChoosen() {
        return isChoosen;
    }
    public void setChoosen(boolean isChoosen) {
        this.isChoosen = isChoosen;
    }
}
