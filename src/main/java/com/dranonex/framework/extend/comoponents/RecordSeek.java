/*
 * Hosts a seek bar for playing back a recording, driven by the PlayRecordHelper singleton. The
 * maximum comes from the recording's total time and is read once, when the view is built. Time
 * callbacks move the bar unless the user is touching it. Releasing the bar seeks to its progress ×
 * 1000, so progress, maximum and callback time share one unit. The time callback is added when the
 * view is created and removed in destroy.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.zenrevik.player.util.DeviceUtil;

import com.dranonex.framework.R;
import com.dranonex.framework.record.PlayRecordHelper;
import com.dranonex.framework.record.RecordTimeCall;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 录音播放音频进度条
 */
public class RecordSeek extends WXComponent<LinearLayout> {

    /**
     * True from touch start to touch end, so time callbacks do not pull the thumb away from the
     * user's finger.
     */
    private boolean isDragging;
    /**
     * Kept so that destroy can remove exactly this callback from the helper.
     */
    private RecordTimeCall mTimeCall;

    public RecordSeek(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public RecordSeek(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    public RecordSeek(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public RecordSeek(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
        super(instance, node, parent, type);
    }

    @Override
    protected LinearLayout initComponentHostView(@NonNull Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        // The thumb and track sizes are passed as raw numbers in the library's own units.
        IndicatorSeekBar seekBar = IndicatorSeekBar.with(getContext())
                .clearPadding(true)
                .showIndicatorType(0)
                .thumbDrawable(getContext().getResources().getDrawable(R.drawable.record_pointer))
                .thumbSize(40)
                .trackProgressColor(getContext().getResources().getColor(R.color.app_color))
                .trackProgressSize(19)
                .trackBackgroundColor(getContext().getResources().getColor(R.color.kw_common_cl_black_alpha_25))
                .trackBackgroundSize(19)
                .onlyThumbDraggable(false)
                .build();
        layout.addView(seekBar);
        LinearLayout.LayoutParams seekLayoutParams = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        // Read only here. If the total time changes later, the maximum does not follow.
        seekBar.setMax(PlayRecordHelper.getInstance().getRecordTotalTime() );
        // 5 dp of padding on each side so the thumb is not clipped at either end.
        seekBar.setPadding(DeviceUtil.dp2px(context, 5), 0, DeviceUtil.dp2px(context, 5), 0);
        seekLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        seekLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        seekBar.setLayoutParams(seekLayoutParams);
        // 设置监听
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                isDragging = true;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                isDragging = false;
                // Progress is scaled by 1000 before seeking. For example, releasing at 12 seeks to
                // 12000.
                PlayRecordHelper.getInstance().seekTo(indicatorSeekBar.getProgress() * 1000);
            }
        });
        // 回调
        PlayRecordHelper.getInstance().addTimeCall(mTimeCall = new RecordTimeCall() {
            @Override
            public void onTimeCall(long recordTime) {
                // recordTime is cast to int unscaled, the same unit as the maximum set above.
                if (!isDragging) {
                    seekBar.setProgress((int)recordTime);
                }
            }
        });
        return layout;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the callback so the helper stops updating a destroyed bar.
        PlayRecordHelper.getInstance().removeTimeCall(mTimeCall);
    }

    /**
     * Decodes the resource, rescales it with filtering to the given pixel size and wraps it in a
     * drawable.
     */
    public BitmapDrawable getNewDrawable(Context mContext, int id, int newWidth, int newHeight) {
        // 获得Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledBitmap);
        // A bitmap without a density gets the display's density, so it is not scaled again when
        // drawn.
        if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
        }
        return bitmapDrawable;
    }

    @WXComponentProp(name = "option")
    public void setOption(String option) {

    }
}
