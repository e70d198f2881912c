/*
 * Read-only entry; a list reply yields one instance per file.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * One entry {fileName} of an alarm's file list.
 */
public class JaldeZoAlarmVideoInfoDao {

    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
