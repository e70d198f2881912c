package org.brinovio.player.utility.utils;

/**
 * The behavior mode, <ul>
 * <li>Single, only one layout would be opened every time.</li> <li>Multiple,
 * multiple layouts could be opened.</li>
 * </ul>
 */
public class Attributes {
    /**
     * Single lets only one layout stay open at a time; Multiple lets several stay open together.
     */
    public enum Mode {
        Single, Multiple
    }
}
