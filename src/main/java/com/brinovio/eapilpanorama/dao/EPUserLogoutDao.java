/*
 * Read-only. Compare token with the stored one before signing out.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Push {token} that ends the sign-in holding that token.
 */
public class EPUserLogoutDao {

    private String token;

    public String getToken() {
        return token;
    }
}
