package org.brinovio.master.bitmap.core;

/**
 * How a loaded bitmap is to be shown; handed to a Displayer with the bitmap. No setting is read yet.
 */
public class BitmapDisplayConfig {
}
