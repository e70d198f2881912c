/*
 * Read-only reply holder. Its fields are filled only by deserialization, since it has no setters
 * and no constructor.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * The app-version host's reply {code, version}; code 0 with a version such as "v_1.4.12".
 */
public class BrinovioCheckVersionDao {

    private int code;
    private String version;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }
}
