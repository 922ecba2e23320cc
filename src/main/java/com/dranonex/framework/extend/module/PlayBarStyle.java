/*
 * Groups the play bar's style types: ButtonOption's two public colour strings, and an empty page
 * type for the playlist button.
 */
package com.dranonex.framework.extend.module;

/**
 * 播放条的样式：按钮颜色是页面的rgba字符串
 */
public class PlayBarStyle {
    public static class ButtonOption {
        public String activeColor;
        public String color;
    }

    /** 播放列表按钮要打开的页面 */
    public static class PlayListPageBean {
    }
}
