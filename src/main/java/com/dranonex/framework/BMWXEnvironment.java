/*
 * Holds the application context in a static field, which BMWXApplication sets in the main process.
 */
package com.dranonex.framework;

import android.content.Context;

/**
 * Weex页面运行时共用的环境
 */
public class BMWXEnvironment {
    public static Context mApplicationContext;
}
