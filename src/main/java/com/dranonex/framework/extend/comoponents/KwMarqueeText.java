/*
 * Weex component that wraps a MarqueeTextView, centered by default, and maps the text, color,
 * fontSize and align properties onto it. Setting text also schedules a window-focus call on the
 * view after a delay of 100, which is what starts the scroll.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.util.MarqueeTextView;

import com.dranonex.framework.utils.TextUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class KwMarqueeText extends WXComponent<MarqueeTextView> {


    public KwMarqueeText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public KwMarqueeText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    public KwMarqueeText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public KwMarqueeText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }

    /**
     * @return 返回MarqueeTextView的实例
     */
    @Override
    protected MarqueeTextView initComponentHostView(@NonNull Context context) {
        MarqueeTextView marqueeTextView = new MarqueeTextView(context);
        marqueeTextView.setGravity(Gravity.CENTER);
        return marqueeTextView;
    }

    // 供JS调用，无操作
    @JSMethod
    public void updateText() {
    }



    @WXComponentProp(name = "color")
    public void setColor(String color){
        // The color string goes through webColorFormat before it reaches the view.
        getHostView().setTextColor(TextUtil.webColorFormat(color));
    }
    @WXComponentProp(name = "fontSize")
    public void setFontSize(int fontSize){
        // The int is passed straight to setTextSize with no conversion.
        getHostView().setTextSize(fontSize);
    }

    /**
     * 设置文本，稍后触发滚动
     * @param text
     */
    @WXComponentProp(name = "text")
    public void setText(String text) {
        getHostView().setText(text);
        // The text is set at once, and the focus call runs later through MsgMgr.asyncRun, so it
        // reaches a view that already holds the new text.
        MsgMgr.asyncRun(100, new MsgMgr.Runner() {
            @Override
            public void call() {
                getHostView().onWindowFocusChanged(true);
            }
        });

    }

    /**
     *
     * @param align 有效值：left center right
     */
    @WXComponentProp(name = "align")
    public void setTextGravity(String align){
        // Matching ignores case. Any other value, including null, leaves the current gravity
        // unchanged.
        if ("left".equalsIgnoreCase(align)){
            getHostView().setGravity(Gravity.LEFT);
        } else if ("center".equalsIgnoreCase(align)) {
            getHostView().setGravity(Gravity.CENTER);
        } else if ("right".equalsIgnoreCase(align)){
            getHostView().setGravity(Gravity.RIGHT);
        }
    }

}
