/*
 * Draws a centered horizontal row of round dots, one per page, with the current page white and the
 * rest gray. The constructor reads dot size and margin from layout attributes. initIndicator
 * builds one plain View per page using cached oval drawables, and setSelectedPage recolors them.
 * initIndicator must run before setSelectedPage, because the dot list is only created there;
 * calling it again replaces the old row.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dranonex.framework.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {
    private Context mContext = null;
    /**
     * Dot views in page order, so index i is page i; null until initIndicator runs.
     */
    private List<View> indicatorViews = null;

    /**
     * Built on the first initIndicator and then reused, so every dot view shares these two
     * drawable instances.
     */
    private Drawable mSelectedDrawable;
    private Drawable mUnselectedDrawable;

    private int dotSize;
    private int margins;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    public PageIndicatorView(Context context, AttributeSet attr , int style) {
        super(context, attr , style);
        final TypedArray a = context.obtainStyledAttributes(attr , R.styleable.PageIndicatorView);
        // Both defaults are in pixels, so with neither attribute set each dot is 5 by 5 with 4
        // pixels of margin on each side, putting 13 pixels between dot starts.
        dotSize = a.getDimensionPixelOffset(R.styleable.PageIndicatorView_dotSize , 5);
        margins = a.getDimensionPixelOffset(R.styleable.PageIndicatorView_dotMargin , 4);
        a.recycle();
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void initIndicator(int count) {
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<>();
        } else {
            indicatorViews.clear();
            removeAllViews();
        }

        createSelectedDrawable();
        createUnSelectedDrawable();

        // One params object serves all dots, giving each the same size and margins.
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        params.setMargins(margins, margins, margins, margins);

        for (int i = 0; i < count; i++) {
            View indicatorView = new View(mContext);

            indicatorView.setBackground(mUnselectedDrawable);
            addView(indicatorView, params);
            indicatorViews.add(indicatorView);
        }

        // A count of zero or less adds no dots and marks nothing; otherwise page 0 starts
        // selected.
        if (indicatorViews.size() > 0) {
            indicatorViews.get(0).setBackground(mSelectedDrawable);
        }
    }

    private void createSelectedDrawable() {
        if (mSelectedDrawable == null) {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setSize(dotSize, dotSize);
            // Integer halving, so a 5-pixel dot gets radius 2; the oval shape already makes it
            // round.
            gradientDrawable.setCornerRadius(dotSize / 2);

            mSelectedDrawable = new LayerDrawable(new Drawable[]{gradientDrawable});
        }
    }

    private void createUnSelectedDrawable() {
        if (mUnselectedDrawable == null) {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.GRAY);
            gradientDrawable.setSize(dotSize, dotSize);
            gradientDrawable.setCornerRadius(dotSize / 2);

            mUnselectedDrawable = new LayerDrawable(new Drawable[]{gradientDrawable});
        }
    }

    /**
     * A position outside 0 to size-1 leaves every dot gray.
     */
    public void setSelectedPage(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            if (i == position) {
                indicatorViews.get(i).setBackground(mSelectedDrawable);
            } else {
                indicatorViews.get(i).setBackground(mUnselectedDrawable);
            }
        }
    }
}
