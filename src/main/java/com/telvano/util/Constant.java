/*
 * Holds global counters that space interstitial ads across page changes.
 */
package com.telvano.util;

public class Constant {
    public static int adCount = 0;
    public static int adClick = 6;
}
