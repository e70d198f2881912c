/*
 * Read-only, filled by deserialization. uuid tells which camera the push is about, so callers
 * match it against their own camera list.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Push {uuid, code} about a camera's binding; code 0 means it was bound to this account.
 */
public class BrinovioDeviceStateDao {

    private String uuid;
    private int code;

    public String getUuid() {
        return uuid;
    }

    public int getCode() {
        return code;
    }
}
