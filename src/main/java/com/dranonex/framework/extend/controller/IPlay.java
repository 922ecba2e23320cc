/*
 * A one-method callback that BBVideoView.Wrapper calls on tap when its video is not playing.
 */
package com.dranonex.framework.extend.controller;

/**
 * 视频视图请组件播放（有地址就播，没有就先取地址）
 */
public interface IPlay {
    void lplay();
}
