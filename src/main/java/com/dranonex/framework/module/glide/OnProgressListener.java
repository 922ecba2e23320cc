/*
 * Receives download progress for one url per read, with the end flag and any error.
 */
package com.dranonex.framework.module.glide;

/**
 * 图片下载进度
 */
public interface OnProgressListener {
    void onProgress(String url, long bytesRead, long totalBytes, boolean isDone, Exception exception);
}
