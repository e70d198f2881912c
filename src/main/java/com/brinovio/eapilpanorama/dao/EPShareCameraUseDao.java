/*
 * The same three fields serve both events. Nothing in this class tells a used code apart from a
 * stopped share.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Push {sharecode, nickname, uuid} about a shared camera: its code was used, or its share stopped.
 */
public class EPShareCameraUseDao {

    private String sharecode;
    private String nickname;
    private String uuid;

    public String getSharecode() {
        return sharecode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUuid() {
        return uuid;
    }
}
