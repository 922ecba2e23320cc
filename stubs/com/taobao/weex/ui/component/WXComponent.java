/*
 * Stand-in for the Weex Android SDK (not served): a native component of a page. The host creates it with its page
 * element, makes its view, sets the element's attributes through setProperty or the @WXComponentProp setters, and
 * tells it of the activity's lifecycle; fireEvent goes to the page.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObj;
    private T mHost;

    /**
     * The parent is not kept here, unlike Weex, where a component holds its parent container; the
     * other constructors drop their extra arguments as well.
     */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObj = dom;
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        this(instance, dom, parent);
    }

    @Deprecated
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent);
    }

    @Deprecated
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        this(instance, dom, parent);
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    protected void onHostViewInitialized(T host) {
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
        onHostViewInitialized(mHost);
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public String getRef() {
        return mDomObj.getRef();
    }

    public WXDomObject getDomObject() {
        return mDomObj;
    }

    public void bindData(WXComponent component) {
        updateProperties(component.getDomObject().getAttrs());
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (setProperty(e.getKey(), e.getValue())) {
                continue;
            }
            for (Method m : getClass().getMethods()) {
                WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(e.getKey())) {
                    WXSDKInstance.invoke(m, this, new Object[]{e.getValue()}, mInstance);
                    break;
                }
            }
        }
    }

    protected boolean setProperty(String key, Object param) {
        if ("visibility".equals(key)) {
            setVisibility(WXUtils.getString(param, null));
            return true;
        }
        return false;
    }

    public void setVisibility(String visibility) {
        if ("visible".equals(visibility)) {
            mHost.setVisibility(View.VISIBLE);
        } else if ("hidden".equals(visibility)) {
            mHost.setVisibility(View.GONE);
        }
    }

    public void addEvent(String type) {
        if (!mDomObj.getEvents().contains(type)) {
            mDomObj.getEvents().add(type);
        }
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void notifyAppearStateChange(String wxEventType, String direction) {
        if (mDomObj.getEvents().contains(wxEventType)) {
            Map<String, Object> params = new HashMap<>();
            params.put("direction", direction);
            fireEvent(wxEventType, params);
        }
    }

    protected final WXComponent findComponent(String ref) {
        return mInstance.getComponent(ref);
    }

    /**
     * Empty here, whereas Weex's destroy also releases the component's host view.
     */
    public void destroy() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
