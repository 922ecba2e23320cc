/*
 * Stand-in for the app's fork of the DK video player (com.player, not served): the controls of a playing video.
 */
package com.player.controller;

public interface MediaPlayerControl {
    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    void seekTo(long pos);

    boolean isPlaying();

    /**
     * 6为缓冲中
     */
    int getPlayCurrentState();
}
