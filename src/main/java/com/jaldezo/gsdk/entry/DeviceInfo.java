package com.jaldezo.gsdk.entry;

/**
 * Plain holder for the connection parameters of one device; fields are public with no checks.
 */
public class DeviceInfo {
    public String devGid ;
    public String devAccount;
    public String devPassword;
    public int devChannel;
    public String did;
}
