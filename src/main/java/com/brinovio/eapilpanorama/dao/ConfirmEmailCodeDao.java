/*
 * One class serves both directions. The app sets cmd and both addresses before sending, then reads
 * code and token from the parsed reply.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * E-mail bind request {cmd, currentEmail, newEmail} and its reply {code, token}.
 */
public class ConfirmEmailCodeDao {

    private int code;
    private String token;
    /**
     * cmd is sent as given; this class defines no set of allowed values.
     */
    private String cmd;
    private String currentEmail;
    private String newEmail;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
