/*
 * A TextView showing remaining seconds in the form StringUtils.getTimeFormat produces from
 * milliseconds. Negative seconds show as zero, and resetTime empties the text.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.zenrevik.player.util.StringUtils;

/**
 * 卡片右下角的倒计时：还剩的时间，mm:ss
 */
public class TextTimeView extends TextView {
    public TextTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawText(int seconds) {
        setText(StringUtils.getTimeFormat(Math.max(0, seconds) * 1000));
    }

    public void resetTime() {
        setText("");
    }
}
