/*
 * Read-only reply. Use token only when code is 0, and send it with the next request.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Verification reply: code 0 with the token for the next step.
 */
public class PhoneVertifyDao {

    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
