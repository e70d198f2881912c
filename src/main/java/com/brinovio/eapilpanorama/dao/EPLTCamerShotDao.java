/*
 * Read through getDESC().getData(). The hex string must still be turned into bytes before it can
 * be decoded as a JPEG; nothing in this class does that.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Device thumbnail reply {"CODE": .., "DESC": {"data": "<JPEG as hex>"}}.
 */
public class EPLTCamerShotDao {

    private DESCBean DESC;

    public DESCBean getDESC() {
        return DESC;
    }

    public static class DESCBean {

        private String data;

        public String getData() {
            return data;
        }
    }
}
