/*
 * Mutable copy of the signed-in account, with a getter and setter for every field except id, which
 * only the storage layer sets.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * The signed-in user, kept as the only row of its table.
 */
public class UserInfoDao {

    private int id;
    private String username;
    /**
     * Stored as set, with no hashing here. Keep it in the same MD5 hex form that LoginDao sends if
     * the two are ever compared.
     */
    private String password;
    private String email;
    private String phone;
    private String picUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
