/*
 * Groups one permission name string as a constant inside a nested class.
 */
package org.brinovio.anplayer;

/**
 * 此类用于初始化常量
 *
 */
public final class Manifest {
	
	public static final class permission {

		public static final String JPUSH_MESSAGE = "org.brinovio.anplayer.permission.JPUSH_MESSAGE";

	}
}
