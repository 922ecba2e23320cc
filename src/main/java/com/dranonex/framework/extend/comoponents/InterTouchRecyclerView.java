/*
 * Subclasses RecyclerView without adding behaviour; each constructor forwards its arguments
 * unchanged to the matching superclass constructor.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class InterTouchRecyclerView extends RecyclerView {
    public InterTouchRecyclerView(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from XML layouts, which call this two-argument form.
     */
    public InterTouchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterTouchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
