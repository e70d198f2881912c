/*
 * Read-only, filled only by deserialization. Check code before replacing a stored token with this
 * one.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Reply {code, token} to an account change; a change of the sign-in name carries a new token.
 */
public class ChangeUserNameDao {

    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
