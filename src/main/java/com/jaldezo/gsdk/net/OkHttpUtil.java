/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaldezo.gsdk.net;

public class OkHttpUtil {
}
