/*
 * Implements Serializable with a fixed serialVersionUID, so an instance written out earlier still
 * reads back after fields are added. That holds as long as the existing fields keep their names
 * and types.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

/**
 * A clip to download from a device: begin and end in unix seconds, and the target file.
 */
public class JaldeZoRecordInfoDao implements Serializable {

    private static final long serialVersionUID = 1L;
    private String gid;
    private String template;
    private String filename;
    /**
     * Unix seconds, not milliseconds: begin 1000 and end 1300 give endDate - beignDate = 300, a
     * five-minute clip. Nothing checks that end comes after begin.
     */
    private long beignDate;
    private long endDate;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getBeignDate() {
        return beignDate;
    }

    public void setBeignDate(long beignDate) {
        this.beignDate = beignDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
