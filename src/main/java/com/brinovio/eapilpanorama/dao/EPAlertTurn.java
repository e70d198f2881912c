/*
 * Write-only: both fields have setters only, so the class exists just to be serialized as the
 * request body.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {uuid, matrix} that stores a camera's picture orientation in the cloud.
 */
public class EPAlertTurn {

    private String uuid;
    private String matrix;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }
}
