/*
 * Hosts an AudioView that draws the waveform of a recording from data pushed by the RecordHelper
 * singleton. When the view is built, a callback is registered that forwards each batch and clears
 * the view when told to. The "option" prop, a JSON object, sets line colour, spacing and width.
 * destroy removes the callback only if it is still the one registered, so a newer instance's
 * callback is not removed.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dranonex.framework.R;
import com.dranonex.framework.record.RecordDataCall;
import com.dranonex.framework.record.RecordHelper;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.AudioView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 录音绘制view
 */
public class RecordWaveView extends WXComponent<AudioView> {

    public RecordWaveView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public RecordWaveView(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    public RecordWaveView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public RecordWaveView(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
        super(instance, node, parent, type);
    }

    @Override
    protected AudioView initComponentHostView(@NonNull Context context) {
        AudioView audioView = (AudioView) View.inflate(context, R.layout.record_wave, null);
        // The data is set before the clear flag is checked, so a batch with clear set is written
        // and then wiped.
        dataCall = (data, clear) -> {
            audioView.setWaveData(data);
            if (clear) {
                audioView.clearData();
            }
        };
        RecordHelper.getInstance().setDataCall(dataCall);
        return audioView;
    }

    /**
     * Kept so that destroy can check whether this is still the helper's current callback.
     */
    private RecordDataCall dataCall;

    /**
     * 初始化样式
     * @param option 选项
     */
    @WXComponentProp(name = "option")
    public void setOption(String option) {
        // Any failure, such as a null option, malformed JSON, a non-object root or a wrong value
        // type, is swallowed. Keys applied before the failure keep their effect.
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(option);
            if (jsonObject.has("cellColor")) {
                // Colour strings are converted to an int colour with TextUtil.webColorFormat
                // before being applied.
                String color = jsonObject.get("cellColor").getAsString();
                // 格式化颜色
                int colorInt = TextUtil.webColorFormat(color);
                getHostView().setLineColor(colorInt);
            }
            if (jsonObject.has("cellMargin")) {
                // Passed to the view unconverted, as is cellWidth below.
                int marginWidth = jsonObject.get("cellMargin").getAsInt();
                getHostView().setLineSpace(marginWidth);
            }
            if (jsonObject.has("cellWidth")) {
                int lineWidth = jsonObject.get("cellWidth").getAsInt();
                getHostView().setLineWidth(lineWidth);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears the helper's callback only while it still points at this instance's callback.
        if (RecordHelper.getInstance().getRecordDataCall() == dataCall) {
            RecordHelper.getInstance().setDataCall(null);
        }
    }
}
