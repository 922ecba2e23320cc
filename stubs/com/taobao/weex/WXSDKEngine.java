/*
 * Stand-in for the Weex Android SDK (not served): the engine's start and the registration of native components and
 * modules by the name that pages use for them (the SDK's own "stream" module at the start).
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.stream.StreamModule;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();

    public static void initialize(Application application) {
        // Only "stream" is registered here, while Weex also registers its other built-in
        // components and modules.
        WXEnvironment.sApplication = application;
        // SDK自带的模块
        registerModule("stream", StreamModule.class);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
    }

    public static void registerModule(String moduleName, Class<? extends WXModule> clazz) {
        sModules.put(moduleName, clazz);
    }

    static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }
}
