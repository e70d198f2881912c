/*
 * Read-only and filled only by deserialization; it has no setter.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Base of the cloud replies; code 0 means success.
 */
public class ResultTypeDao {

    private int code;

    public int getCode() {
        return code;
    }
}
