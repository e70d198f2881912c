/*
 * Write-only request body. Set both fields, since uuid picks the camera and name is its new label.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Rename request {name, uuid} for a camera.
 */
public class JaldeZoCameraNameDao {

    private String name;
    private String uuid;

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
