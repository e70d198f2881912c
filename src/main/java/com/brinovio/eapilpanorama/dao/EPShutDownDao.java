/*
 * Write-only request body; uuid names the camera and is its only field.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {uuid} that tells the cloud a camera's picture went to sleep.
 */
public class EPShutDownDao {

    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
