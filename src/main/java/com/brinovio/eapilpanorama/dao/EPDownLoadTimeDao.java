/*
 * Stored through the annotation-driven SQLite layer. The @Id on gid makes it the key column, so
 * each camera has one stored time.
 */
package com.brinovio.eapilpanorama.dao;

import org.brinovio.master.annotation.sqlite.Id;

/**
 * A camera's history download length in seconds, stored per gid.
 */
public class EPDownLoadTimeDao {

    @Id(column = "gid")
    private String gid;
    private int time;

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
