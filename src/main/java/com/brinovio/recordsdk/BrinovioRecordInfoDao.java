/*
 * Groups the fourteen recording parameters as mutable fields, each with its own getter and setter.
 * Nothing here checks values or ties fields together, and no method calls the recorder, so a
 * caller must copy each value into brinovioRecordInit itself.
 */
package com.brinovio.recordsdk;

/**
 * Plain holder for the recording parameters taken by BrinovioRecordSDK.brinovioRecordInit; fields keep
 * the native parameter names, and every int defaults to 0 and filename to null until set.
 */
public class BrinovioRecordInfoDao {
    /**
     * Audio output bitrate; BrinovioRecrodThread.initRecord passes the native call twice the
     * source sample rate, so 8000 gives 16000.
     */
    private int a_dst_bitrate;
    private int a_src_bitpersample;
    private int a_src_channel_nb;
    private int a_src_samplerate;
    private int a_src_type;
    private String filename;
    /**
     * Container type code; BrinovioRecrodThread.initRecord passes the native call a fixed 1.
     */
    private int fileType;
    /**
     * Video output bitrate; BrinovioRecrodThread.initRecord passes width*height*4 here, so 640x480
     * gives 1,228,800.
     */
    private int v_dst_bitrate;
    /**
     * BrinovioRecrodThread.initRecord passes a fixed 25 for this parameter and 50 for the GOP
     * size, giving one GOP every two seconds.
     */
    private int v_dst_fps;
    private int v_dst_gopsize;
    private int v_dst_type;
    /**
     * Height and width are plain ints with no range check, so zero or negative sizes are kept as
     * given.
     */
    private int v_src_height;
    private int v_src_type;
    private int v_src_width;

    public int getA_dst_bitrate() {
        return a_dst_bitrate;
    }

    public void setA_dst_bitrate(int a_dst_bitrate) {
        this.a_dst_bitrate = a_dst_bitrate;
    }

    public int getA_src_bitpersample() {
        return a_src_bitpersample;
    }

    public void setA_src_bitpersample(int a_src_bitpersample) {
        this.a_src_bitpersample = a_src_bitpersample;
    }

    public int getA_src_channel_nb() {
        return a_src_channel_nb;
    }

    public void setA_src_channel_nb(int a_src_channel_nb) {
        this.a_src_channel_nb = a_src_channel_nb;
    }

    public int getA_src_samplerate() {
        return a_src_samplerate;
    }

    public void setA_src_samplerate(int a_src_samplerate) {
        this.a_src_samplerate = a_src_samplerate;
    }

    public int getA_src_type() {
        return a_src_type;
    }

    public void setA_src_type(int a_src_type) {
        this.a_src_type = a_src_type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getV_dst_bitrate() {
        return v_dst_bitrate;
    }

    public void setV_dst_bitrate(int v_dst_bitrate) {
        this.v_dst_bitrate = v_dst_bitrate;
    }

    public int getV_dst_fps() {
        return v_dst_fps;
    }

    public void setV_dst_fps(int v_dst_fps) {
        this.v_dst_fps = v_dst_fps;
    }

    public int getV_dst_gopsize() {
        return v_dst_gopsize;
    }

    public void setV_dst_gopsize(int v_dst_gopsize) {
        this.v_dst_gopsize = v_dst_gopsize;
    }

    public int getV_dst_type() {
        return v_dst_type;
    }

    public void setV_dst_type(int v_dst_type) {
        this.v_dst_type = v_dst_type;
    }

    public int getV_src_height() {
        return v_src_height;
    }

    public void setV_src_height(int v_src_height) {
        this.v_src_height = v_src_height;
    }

    public int getV_src_type() {
        return v_src_type;
    }

    public void setV_src_type(int v_src_type) {
        this.v_src_type = v_src_type;
    }

    public int getV_src_width() {
        return v_src_width;
    }

    public void setV_src_width(int v_src_width) {
        this.v_src_width = v_src_width;
    }
}
