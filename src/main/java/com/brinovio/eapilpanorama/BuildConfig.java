package com.brinovio.eapilpanorama;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.brinovio.anplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "panno_brinovio";
  public static final int VERSION_CODE = 131;
  public static final String VERSION_NAME = "V1.2.11";
}
