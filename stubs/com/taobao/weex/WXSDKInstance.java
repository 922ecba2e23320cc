/*
 * Stand-in for the Weex Android SDK (not served): one page. In place of the JS engine it runs a page bundle, one
 * host call a line ('#' starts a comment):
 *   component <ref> <tag> <json attrs>    create the component registered as <tag>, set its attributes, add it to the
 *                                         page ("event": [...] binds events; "style": {"width","height"} in px)
 *   prop <ref> <name> <json value>        set one property later
 *   call <ref> <method> <json args>       call a component's @JSMethod
 *   module <name> <method> <json args>    call a module's @JSMethod; an argument "cb:NAME" is a JSCallback
 *   wait <ms>                             let that much time pass on the main looper before the next line
 *   dump <ref>                            print the component's view tree: classes, ids, texts, visibility,
 *                                         a progress bar's [progress/max]
 *   draw <ref | ref#id>                   print the component's (or that view's) view as drawn: a character a block of pixels
 *                                         (at most 80 across, 12 down), '#' painted, '.' not (Robolectric's
 *                                         legacy graphics, the default, draws shapes as outlines only)
 *   tap <text | ref | ref#id>             the user touches that view (a text is looked for in every window; of
 *                                         several views with that id, the first wholly on screen);
 *                                         the next line runs 100 ms later
 *   swipe <ref | ref#id> <dx> <dy>        the user drags over that view by dx, dy px (300 ms)
 * What reaches the page is printed and kept (getOutput): "event <ref> <name> <json>", "callback <NAME> <json>",
 * "global <name> <json>", and "error <line>: <cause>" for a line that failed.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private static int sInstanceId;
    private final Context mContext;
    private final String mInstanceId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<String> mOutput = Collections.synchronizedList(new ArrayList<>());
    private Fragment mFragment;
    private WXVContainer<ViewGroup> mRoot;
    private String[] mLines;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(++sInstanceId);
        WXSDKManager.getInstance().getAllInstanceMap().put(mInstanceId, this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Returns the URI unchanged in this stub, whereas Weex passes it through the instance's URI
     * adapter, which may rewrite it according to its type.
     */
    public Uri rewriteUri(Uri uri, String type) {
        return uri;
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    public List<String> getOutput() {
        return mOutput;
    }

    public void render(String bundle, final ViewGroup container) {
        mRoot = new WXVContainer<ViewGroup>(this, new WXDomObject("_root", "div", new HashMap<>(), new ArrayList<>()), null) {
            @Override
            protected ViewGroup initComponentHostView(@NonNull Context context) {
                return container;
            }
        };
        mRoot.createView();
        mLines = bundle.split("\n");
        // 页面像JS那样在界面显示之后才执行
        mHandler.postDelayed(() -> run(0), 1);
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        print("event " + ref + " " + type + " " + json(params));
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        print("global " + eventName + " " + json(params));
    }

    public void onActivityResume() {
        for (WXComponent c : new ArrayList<>(mComponents.values())) {
            c.onActivityResume();
        }
        for (WXModule m : new ArrayList<>(mModules.values())) {
            m.onActivityResume();
        }
    }

    /**
     * Only components are told of the pause here, and the same holds for the stop below; Weex also
     * tells the page's modules of both, so a module's pause and stop hooks never run under this
     * stub.
     */
    public void onActivityPause() {
        for (WXComponent c : new ArrayList<>(mComponents.values())) {
            c.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent c : new ArrayList<>(mComponents.values())) {
            c.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        WXSDKManager.getInstance().getAllInstanceMap().remove(mInstanceId);
        for (WXModule m : new ArrayList<>(mModules.values())) {
            m.onActivityDestroy();
        }
        for (WXComponent c : new ArrayList<>(mComponents.values())) {
            c.onActivityDestroy();
            c.destroy();
        }
    }

    private void print(String line) {
        System.out.println(line);
        mOutput.add(line);
    }

    private void run(int from) {
        for (int i = from; i < mLines.length; i++) {
            String line = mLines[i].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+", 4);
            final int next = i + 1;
            try {
                switch (w[0]) {
                    case "wait":
                        mHandler.postDelayed(() -> run(next), Long.parseLong(w[1]));
                        return;
                    case "swipe":
                        swipe(find(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                        mHandler.postDelayed(() -> run(next), 400);
                        return;
                    case "tap":
                        tap(find(line.substring(4).trim()));
                        mHandler.postDelayed(() -> run(next), 100);
                        return;
                    case "component":
                        addComponent(w[1], w[2], w.length > 3 ? w[3] : "{}");
                        break;
                    case "prop":
                        Map<String, Object> prop = new HashMap<>();
                        prop.put(w[2], toJava(JsonParser.parseString(w[3])));
                        component(w[1]).updateProperties(prop);
                        break;
                    case "call":
                        callJS(component(w[1]), w[2], w.length > 3 ? w[3] : "[]");
                        break;
                    case "module":
                        callJS(module(w[1]), w[2], w.length > 3 ? w[3] : "[]");
                        break;
                    case "dump":
                        print("dump " + w[1]);
                        dump(component(w[1]).getHostView(), "  ");
                        break;
                    case "draw":
                        print("draw " + w[1]);
                        draw(find(w[1]));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown host call");
                }
            } catch (Throwable e) {
                print("error " + line + ": " + e);
            }
        }
    }

    private WXComponent component(String ref) {
        WXComponent c = mComponents.get(ref);
        if (c == null) {
            throw new IllegalArgumentException("no component " + ref);
        }
        return c;
    }

    private void addComponent(String ref, String tag, String attrsJson) throws ReflectiveOperationException {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(tag);
        if (clazz == null) {
            throw new IllegalArgumentException("no component registered as " + tag);
        }
        JsonObject json = JsonParser.parseString(attrsJson).getAsJsonObject();
        List<String> events = new ArrayList<>();
        if (json.has("event")) {
            for (JsonElement e : json.remove("event").getAsJsonArray()) {
                events.add(e.getAsString());
            }
        }
        JsonObject style = json.has("style") ? json.remove("style").getAsJsonObject() : new JsonObject();
        Map<String, Object> attrs = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            attrs.put(e.getKey(), toJava(e.getValue()));
        }
        final WXComponent c = clazz.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(this, new WXDomObject(ref, tag, attrs, events), mRoot);
        mComponents.put(ref, c);
        c.createView();
        mRoot.getHostView().addView(c.getHostView(), new ViewGroup.LayoutParams(
                style.has("width") ? style.get("width").getAsInt() : ViewGroup.LayoutParams.MATCH_PARENT,
                style.has("height") ? style.get("height").getAsInt() : ViewGroup.LayoutParams.WRAP_CONTENT));
        c.bindData(c);
        if (c.getDomObject().getEvents().contains("appear")) {
            mHandler.post(() -> c.notifyAppearStateChange("appear", "up"));
        }
    }

    private WXModule module(String name) throws ReflectiveOperationException {
        WXModule m = mModules.get(name);
        if (m == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(name);
            if (clazz == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            m = clazz.getConstructor().newInstance();
            m.mWXSDKInstance = this;
            m.initDoSth();
            mModules.put(name, m);
        }
        return m;
    }

    private void callJS(Object target, String name, String argsJson) {
        JsonArray args = JsonParser.parseString(argsJson).getAsJsonArray();
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JSMethod.class)) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = toJava(args.get(i));
                }
                invoke(m, target, values, this);
                return;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    /**
     * 按参数类型转换页面传来的值后调用；"cb:NAME"成为页面的回调
     */
    public static void invoke(Method m, Object target, Object[] values, WXSDKInstance instance) {
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = convert(i < values.length ? values[i] : null, types[i], instance);
        }
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object convert(Object v, Class<?> t, WXSDKInstance instance) {
        if (t == JSCallback.class) {
            return v instanceof String && ((String) v).startsWith("cb:") ? instance.callback(((String) v).substring(3)) : null;
        }
        if (t == String.class) {
            return v == null ? null : v.toString();
        }
        if (t == boolean.class || t == Boolean.class) {
            return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) {
            double d = v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
            if (t == int.class || t == Integer.class) {
                return (int) d;
            } else if (t == long.class || t == Long.class) {
                return (long) d;
            } else if (t == float.class || t == Float.class) {
                return (float) d;
            }
            return d;
        }
        return v;
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            return e.toString();
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal d = p.getAsBigDecimal();
            return d.stripTrailingZeros().scale() <= 0 ? (Object) d.longValue() : (Object) d.doubleValue();
        }
        return p.getAsString();
    }

    private static String json(Object data) {
        if (data == null || data instanceof String || data instanceof org.json.JSONObject || data instanceof org.json.JSONArray) {
            return String.valueOf(data);
        }
        return new Gson().toJson(data);
    }

    private JSCallback callback(final String name) {
        return new JSCallback() {
            private boolean mDone;

            @Override
            public void invoke(Object data) {
                if (!mDone) {
                    mDone = true;
                    print("callback " + name + " " + json(data));
                }
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!mDone) {
                    print("callback " + name + " " + json(data));
                }
            }
        };
    }

    private void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // 资源里的id（代码生成的id没有名字）
        if (v.getId() > 0xffffff) {
            try {
                sb.append('#').append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // 代码里生成的id
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            sb.append(" {").append(v.getContentDescription()).append('}');
        }
        if (v instanceof ProgressBar) {
            sb.append(" [").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append(']');
        }
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        print(sb.toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private void draw(View v) {
        int w = v.getWidth(), h = v.getHeight(), bw = (w + 79) / 80, bh = (h + 11) / 12;
        if (w == 0 || h == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        for (int y = 0; y < h; y += bh) {
            StringBuilder sb = new StringBuilder("  ");
            for (int x = 0; x < w; x += bw) {
                boolean painted = false;
                for (int i = x; i < Math.min(w, x + bw) && !painted; i++) {
                    for (int j = y; j < Math.min(h, y + bh) && !painted; j++) {
                        painted = Color.alpha(bitmap.getPixel(i, j)) != 0;
                    }
                }
                sb.append(painted ? '#' : '.');
            }
            print(sb.toString());
        }
    }

    private View find(String target) {
        int sharp = target.indexOf('#');
        WXComponent c = mComponents.get(sharp < 0 ? target : target.substring(0, sharp));
        View v = null;
        if (c != null) {
            int id = sharp < 0 ? 0 : mContext.getResources().getIdentifier(target.substring(sharp + 1), "id", mContext.getPackageName());
            v = sharp < 0 ? c.getHostView() : findOnScreen(c.getHostView(), id);
            v = v != null || sharp < 0 ? v : c.getHostView().findViewById(id);
        } else {
            WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
            String[] names = wm.getViewRootNames();
            for (int i = names.length - 1; i >= 0 && v == null; i--) {
                v = findText(wm.getRootView(names[i]), target);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing on screen is " + target);
        }
        return v;
    }

    // 列表里同一id的多个view中整个在屏幕上的那个
    private static View findOnScreen(View v, int id) {
        Rect r = new Rect();
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findOnScreen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, x, y, down);
        touch(v.getRootView(), down, MotionEvent.ACTION_UP, x, y, down + 50);
    }

    private void swipe(View v, final int dx, final int dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        final float x = at[0] + v.getWidth() / 2f;
        final float y = at[1] + v.getHeight() / 2f;
        final View root = v.getRootView();
        final long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y, down);
        for (int i = 1; i <= 10; i++) {
            final float f = i / 10f;
            final int action = i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            mHandler.postDelayed(() -> touch(root, down, action, x + dx * f, y + dy * f, SystemClock.uptimeMillis()), i * 30);
        }
    }

    private static void touch(View root, long down, int action, float x, float y, long time) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }
}
