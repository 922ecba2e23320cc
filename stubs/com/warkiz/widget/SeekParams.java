/*
 * Replacement for warkiz IndicatorSeekBar's SeekParams (com.warkiz.widget, not served): what onSeeking passes;
 * the app reads nothing of it.
 */
package com.warkiz.widget;

public class SeekParams {
    /**
     * Holds no fields here, unlike IndicatorSeekBar's SeekParams, which carries the progress and
     * fromUser.
     */
    SeekParams() {
    }
}
