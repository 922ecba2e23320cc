/*
 * Text view created with the play-bar typeface taken from the FontUtils singleton.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dranonex.framework.utils.FontUtils;

public class PlayBarIconView extends AppCompatTextView {
    public PlayBarIconView(Context context) {
        this(context, null);
        setTypeface(FontUtils.getInstance().getPlayBarType());
    }

    public PlayBarIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        setTypeface(FontUtils.getInstance().getPlayBarType());
    }

    /**
     * Every constructor ends here, so the typeface is set on any creation path; the shorter
     * constructors delegate here and then set the same typeface again.
     */
    public PlayBarIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontUtils.getInstance().getPlayBarType());
    }
}
