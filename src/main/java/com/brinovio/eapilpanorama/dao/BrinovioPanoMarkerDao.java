/*
 * Holds its values without checking them.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * One picture made by the panorama marker: width*height pixels, 4 RGBA bytes each.
 */
public class BrinovioPanoMarkerDao {

    private int width;
    private int height;
    /**
     * Should hold width * height * 4 bytes; a 640x320 picture needs 819,200. The constructor
     * neither checks this nor copies the array, so the caller and getRgbaData share it.
     */
    private byte[] rgbaData;

    public BrinovioPanoMarkerDao(int width, int height, byte[] rgbaData) {
        this.width = width;
        this.height = height;
        this.rgbaData = rgbaData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getRgbaData() {
        return rgbaData;
    }
}
