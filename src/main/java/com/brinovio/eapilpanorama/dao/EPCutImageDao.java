/*
 * Pairs a screenshot's path with its decoded thumbnail, so a list can show the picture without
 * reading the file again. Both fields are null until set.
 */
package com.brinovio.eapilpanorama.dao;

import android.graphics.Bitmap;

/**
 * A saved screenshot: the file path and its thumbnail.
 */
public class EPCutImageDao {

    private String filePath;
    private Bitmap bitmap;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
