/*
 * A minimal HttpClient Cookie holding only a name, a value and an optional expiry; every other
 * attribute answers with null, false or 0.
 */
package com.brinovio.eapilpanorama.utility;

import org.apache.http.cookie.Cookie;

import java.util.Date;

/**
 * A name/value cookie for EPPreferencesCookieStore; it has no domain, path or ports.
 */
public class EPCookie implements Cookie {
    private String name;
    private String value;
    /**
     * Null means the cookie never expires.
     */
    private Date expiryDate;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getCommentURL() {
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isPersistent() {
        // Always reports persistent, whatever the expiry.
        return true;
    }

    @Override
    public String getDomain() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public int[] getPorts() {
        return null;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isExpired(Date date) {
        // Expired only when an expiry is set and lies strictly before date, so a cookie expiring
        // exactly at date still counts as valid.
        return expiryDate != null && expiryDate.before(date);
    }
}
