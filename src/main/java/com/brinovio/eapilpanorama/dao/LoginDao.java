/*
 * One body serves both login and registration. Callers set only the fields their request needs and
 * leave the others null.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Login and registration request; the password is the MD5 hex of the typed one.
 */
public class LoginDao {

    /**
     * logname and username are separate fields; set whichever the request calls for.
     */
    private String logname;
    private String username;
    private String email;
    /**
     * Set this to the 32-character MD5 hex digest, not the typed text. getPassword returns
     * whatever was set.
     */
    private String password;
    private String appKey;
    private String unitType;
    private String systemVersion;
    private String appVersion;
    private String uniqueidf;

    public void setLogname(String logname) {
        this.logname = logname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUniqueidf(String uniqueidf) {
        this.uniqueidf = uniqueidf;
    }
}
