/*
 * Write-only body. Set the MD5 hex of the new password here, not the typed text.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {password} carrying the MD5 hex of the new password.
 */
public class PasswordDao {

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
