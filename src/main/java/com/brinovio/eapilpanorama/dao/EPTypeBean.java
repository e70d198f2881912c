/*
 * Built with an id and a name. nowChecked starts false and is set afterwards;
 * alertBottomWheelOption reads it to pick the starting position.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * One choice of a wheel picker; nowChecked marks the current one.
 */
public class EPTypeBean {

    private int id;
    private String name;
    private boolean nowChecked;

    public EPTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isNowChecked() {
        return nowChecked;
    }

    public void setNowChecked(boolean nowChecked) {
        this.nowChecked = nowChecked;
    }
}
