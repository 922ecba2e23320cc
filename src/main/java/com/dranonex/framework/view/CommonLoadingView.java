/*
 * Stacks an indeterminate ProgressBar above a TextView in a vertical, centred LinearLayout.
 * setTextMessage changes only the text below the spinner, which starts empty.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中：转圈和一行提示
 */
public class CommonLoadingView extends LinearLayout {
    /**
     * Added after the spinner in the constructor, so it is the second child.
     */
    private final TextView mMessage;

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        mMessage = new TextView(context);
        addView(mMessage);
    }

    public void setTextMessage(String message) {
        mMessage.setText(message);
    }
}
