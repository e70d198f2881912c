/*
 * Mutable holder pairing a pushURL string with an integer pushPort.
 */
package com.sydefen.entity;

public class PushAddress {
    public String pushURL;
    public int pushPort;
}
