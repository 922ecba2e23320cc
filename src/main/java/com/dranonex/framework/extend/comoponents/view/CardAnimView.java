/*
 * Draws a fixed 135x208dp black rounded rectangle with a drop shadow behind its children.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.zenrevik.player.util.DeviceUtil;

import com.taobao.weex.utils.WXViewUtils;

public class CardAnimView extends RelativeLayout {

    private Paint mPaint;
    float shadowW;
    float shadowH;
    float roundedCornersR;

    public CardAnimView(Context context) {
        super(context);
        initView(context);
    }

    public CardAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CardAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * setWillNotDraw(false) is needed because a layout skips onDraw by default; the corner radius
     * doubles as the shadow blur radius.
     */
    private void initView(Context context){
        shadowW = WXViewUtils.dip2px(135f);
        shadowH = WXViewUtils.dip2px(208);
        roundedCornersR = DeviceUtil.dp2px(getContext(),8);
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shadow is offset 8 px right and down and drawn before super.onDraw so it sits under the
        // children; its size is fixed, not taken from the view's measured size.
        mPaint.setShadowLayer(roundedCornersR, 8.0f, 8.0f, Color.BLACK);
        canvas.drawRoundRect(new RectF(0,0,shadowW,shadowH),roundedCornersR,roundedCornersR,mPaint);
        super.onDraw(canvas);
    }

}
