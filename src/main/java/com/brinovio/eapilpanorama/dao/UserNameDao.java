/*
 * Write-only body; nickname is sent as set, with no trimming or checks.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {nickname} that renames the signed-in user.
 */
public class UserNameDao {

    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
