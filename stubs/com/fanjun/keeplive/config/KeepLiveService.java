/*
 * Stand-in for KeepLive's work callback (com.fanjun.keeplive, not served).
 */
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
