/*
 * One write-only body serves two requests: set cmd and phone to ask for a code, or only
 * currentPhone to check the bound number. Fields left unset stay null.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request {cmd, phone} for a verification code by SMS, or {currentPhone} that checks the bound
 * phone.
 */
public class PhoneNumberDao {

    private String cmd;
    private String phone;
    private String currentPhone;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCurrentPhone(String currentPhone) {
        this.currentPhone = currentPhone;
    }
}
