/*
 * A plain LrcView subclass with the default two-line count, adding no behaviour of its own.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 卡片上的几行歌词（不能拖动选行）
 */
public class LrcViewNew extends LrcView {
    public LrcViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
