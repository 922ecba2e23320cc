/*
 * Adds a callback that receives the song and its resolved video URL.
 */
package com.dranonex.framework.utils;

import cn.zenrevik.player.bean.Music;

/**
 * 拿到视频地址后播放
 */
public interface JsVideoResult extends JsResult {
    void onPlayVideo(Music music, String url);
}
