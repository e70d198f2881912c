/*
 * Declares Mode, Single or Multiple, which swipe item managers expose through getMode and setMode.
 */
package com.brinovio.eapilpanorama.utility.utils;

/**
 * @Title:Attributes
 */
public class Attributes {
    public enum Mode {
        Single, Multiple;

        Mode() {
        }
    }

}
