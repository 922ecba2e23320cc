/*
 * Stand-in for KeepLive (com.fanjun.keeplive, not served): the keep-alive work that the app starts and stops.
 */
package com.fanjun.keeplive;

public final class KeepLive {
    private static boolean working;

    private KeepLive() {
    }

    public static void stopService() {
        working = false;
    }
}
