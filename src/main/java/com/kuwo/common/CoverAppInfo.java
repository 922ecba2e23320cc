/*
 * Fixed strings that identify the app build and its distribution source.
 */
package com.kuwo.common;

/**
 * 应用版本与渠道（日志报文头）
 */
public class CoverAppInfo {
    public static final String VERSION_TOTAL_PATH = "cover_ar_1.0.0";
    public static final String VERSION_SOURCE = "cover_ar_1.0.0_official.apk";
}
