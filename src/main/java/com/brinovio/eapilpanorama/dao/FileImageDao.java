/*
 * One class serves both directions: set hash, for example from BrinovioHashUtils.getFileHash, then
 * read code and imageUrl from the reply.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Image-share request {hash} and reply {code, imageUrl}.
 */
public class FileImageDao {

    private int code;
    private String hash;
    private String imageUrl;

    public int getCode() {
        return code;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
