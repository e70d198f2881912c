/*
 * Write-only request body. language is sent as set, and cmd picks what the code is for; this class
 * fixes no values for it.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {cmd, email, language} for a verification code by e-mail.
 */
public class MailVertifyDao {

    private String cmd;
    private String email;
    private String language;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
