/*
 * Declares an empty public class that holds no fields, methods or state.
 */
package org.brinovio.player.utility;

public class EPSharePreference {
}
