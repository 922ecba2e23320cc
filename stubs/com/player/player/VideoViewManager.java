/*
 * Stand-in for the app's fork of the DK video player (com.player, not served): the video views of the pages by tag,
 * so that other components find the video they control.
 */
package com.player.player;

import java.util.HashMap;
import java.util.Map;

public class VideoViewManager {
    private static final VideoViewManager sInstance = new VideoViewManager();
    private final Map<String, VideoView> mVideoViews = new HashMap<>();

    public static VideoViewManager instance() {
        return sInstance;
    }

    public void add(VideoView videoView, String tag) {
        mVideoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return mVideoViews.get(tag);
    }

    /**
     * 释放该视频，isRemove时不再保留
     */
    public void releaseByTag(String tag, boolean isRemove) {
        VideoView videoView = get(tag);
        if (videoView != null) {
            videoView.release();
            if (isRemove) {
                mVideoViews.remove(tag);
            }
        }
    }
}
