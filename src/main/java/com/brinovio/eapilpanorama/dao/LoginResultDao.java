/*
 * Read-only reply filled by deserialization. Check code first, then keep token for later requests.
 * pictureUrl is an address to load, not image data.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Login reply: code 0 with the token and the account's profile.
 */
public class LoginResultDao {

    private int code;
    private String token;
    private String phoneNum;
    private String nickname;
    private String email;
    private String pictureUrl;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
