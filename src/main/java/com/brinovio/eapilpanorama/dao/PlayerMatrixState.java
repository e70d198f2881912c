/*
 * Captures a player's view so it can be written out and restored later; the whole object is
 * serialized, not single fields.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

/**
 * View state of a panorama player: the 4x4 matrix, zoom distance and latitude/longitude.
 * Serializable because it is stored in preferences with ObjectOutputStream.
 */
public class PlayerMatrixState implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as 16 zeros, not an identity matrix. setMat swaps in the caller's array and getMat
     * returns the stored array itself, so edits to it change the state.
     */
    private float[] mat = new float[16];
    private float translateZ;
    private float lat;
    private float lon;

    public float[] getMat() {
        return mat;
    }

    public void setMat(float[] mat) {
        this.mat = mat;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }
}
