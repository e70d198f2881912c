/*
 * One class serves both directions: the app sets only cameraid before sending, then reads code and
 * sharecode from the parsed reply. Check code before using sharecode.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Share-code request {cameraid} and its reply {code, sharecode}; code 0 means success.
 */
public class ApplyShareCodeDao {

    private int code;
    private String cameraid;
    private String sharecode;

    public int getCode() {
        return code;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public String getSharecode() {
        return sharecode;
    }
}
