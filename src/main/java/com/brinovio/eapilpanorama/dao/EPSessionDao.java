/*
 * Only session has accessors. id has none, so the storage layer alone sets the row key.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * The name the user logged in with, kept in the single row with id 1.
 */
public class EPSessionDao {

    private int id;
    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
