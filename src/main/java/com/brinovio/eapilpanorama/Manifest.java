package com.brinovio.eapilpanorama;

public final class Manifest {
  public static final class permission {
    /**
     * These are permission names under the application id "org.brinovio.anplayer". They must stay in
     * line with APPLICATION_ID.
     */
    public static final String C2D_MESSAGE = "org.brinovio.anplayer.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "org.brinovio.anplayer.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "org.brinovio.anplayer.permission.MIPUSH_RECEIVE";
  }
}
