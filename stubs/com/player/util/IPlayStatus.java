/*
 * Stand-in for the app's fork of the DK video player (com.player, not served): marks a player that reports its state.
 */
package com.player.util;

public interface IPlayStatus {
}
