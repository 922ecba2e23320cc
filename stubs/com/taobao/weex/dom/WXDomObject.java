/*
 * Stand-in for the Weex Android SDK (not served): a page element: its ref, tag, attributes and bound events.
 */
package com.taobao.weex.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXDomObject {
    private final String mRef;
    private final String mType;
    private final Map<String, Object> mAttrs;
    private final List<String> mEvents = new ArrayList<>();

    public WXDomObject(String ref, String type, Map<String, Object> attrs, List<String> events) {
        mRef = ref;
        mType = type;
        mAttrs = attrs;
        mEvents.addAll(events);
    }

    public String getRef() {
        return mRef;
    }

    public String getType() {
        return mType;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
