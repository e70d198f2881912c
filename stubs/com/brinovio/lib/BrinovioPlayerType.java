// Stand-in for the native panorama renderer (not served by Maven Central): only the members the app calls.
package com.brinovio.lib;

/** Player (view mode) ids for BrinovioRender.renderGetPlayerMatrixState/renderSetPlayerMatrixState. */
public class BrinovioPlayerType {

    public static final int RENDERBALL = 0;
    public static final int RENDERBALLTWOSCREEN = 1;
    public static final int RENDERBALLTHREESCREEN = 2;
    public static final int RENDERBALLFOURSCREEN = 3;
    public static final int RENDERSMALLPLANET = 4;
    public static final int RENDERWIDESCREEN = 5;
    public static final int RENDERVR = 6;
}
