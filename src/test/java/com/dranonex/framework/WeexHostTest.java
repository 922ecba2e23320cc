/*
 * Opens the app on a home page given as script lines and checks that MainActivity hosts it in
 * MainWeexFragment. ModalModule calls made by the page show a toast, an alert, a confirm or a
 * loading dialog. A "cb:x" argument comes back in the page output as "callback x {...}". Another
 * test builds page lines from every compiled component and module class to check that each one is
 * registered. The last test posts an event with a key that has no handler straight onto the
 * dispatch bus and expects a failure answer.
 */
package com.dranonex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dranonex.framework.activity.MainActivity;
import com.dranonex.framework.fragment.MainWeexFragment;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.dispatcher.DispatchEventManager;
import com.dranonex.framework.model.WeexEventBean;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 应用打开首页；页面调用ModalModule的提示框、确认框、加载框和提示
 */
@RunWith(RobolectricTestRunner.class)
public class WeexHostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openHomePage to the activity that hosts the rendered page.
     */
    private MainActivity activity;

    @After
    public void close() {
        HomeSupport.closePages();
    }

    /**
     * 像用户点图标那样打开应用（启动器打开的是MainActivity），首页是给定的页面；返回页面收到的内容
     */
    private List<String> openHomePage(String... lines) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Precondition: the launcher intent that openPage uses resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        WXSDKInstance page = HomeSupport.openPage(tmp.getRoot(), lines);
        activity = (MainActivity) page.getContext();
        // Later callbacks are appended to this same output list, so tests read it again after
        // clicks.
        return page.getOutput();
    }

    @Test
    public void appOpensOnHomePageInFragment() throws Exception {
        List<String> out = openHomePage("# 首页", "module modalmodule toast [{\"message\":\"欢迎\"}]");
        assertTrue(activity.isHomePage());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.weex_container) instanceof MainWeexFragment);
        assertEquals("欢迎", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), out);
        // 碎片的界面重建（离开又回来）：旧界面的页面随之销毁，只留新画的页面
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.weex_container);
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        long pages = WXSDKManager.getInstance().getAllInstanceMap().values().stream().filter(p -> p.getContext() == activity).count();
        assertEquals(1, pages);
    }

    @Test
    public void everyComponentAndModuleIsRegisteredForPages() throws Exception {
        // 应用的每个组件、模块，页面都能按类名小写用到：模块没有这个方法（不是没有注册），组件建得出来
        List<String> lines = new ArrayList<>();
        // Scans the compiled classes under target/classes, so the classes must be built before
        // this test runs.
        for (String pkg : new String[]{"extend/comoponents", "extend/module"}) {
            for (File f : new File("target/classes/com/dranonex/framework/" + pkg).listFiles((d, n) -> n.endsWith(".class"))) {
                String name = f.getName().replace(".class", "");
                Class<?> c = Class.forName("com.dranonex.framework." + pkg.replace('/', '.') + "." + name);
                if (WXComponent.class.isAssignableFrom(c)) {
                    // A component line gives the class name and its lowercase tag with empty
                    // options.
                    lines.add("component " + name + " " + name.toLowerCase() + " {}");
                } else if (WXModule.class.isAssignableFrom(c)) {
                    // Calls method "none" on each module. No module has that method, so the
                    // expected error "no @JSMethod none" shows that the module was found and
                    // registered.
                    lines.add("module " + name.toLowerCase() + " none []");
                }
            }
        }
        List<String> out = openHomePage(lines.toArray(new String[0]));
        // Fixed count of components plus modules; adding or removing one needs this number
        // changed.
        assertEquals(17, lines.size());
        for (String line : out) {
            assertTrue(line, !line.startsWith("error") || line.endsWith("no @JSMethod none"));
        }
    }

    @Test
    public void alertAnswersWhenOkPressed() throws Exception {
        // The alert arguments are the options and then the callback id used when OK is pressed.
        List<String> out = openHomePage("module modalmodule alert [{\"title\":\"提示\",\"message\":\"歌单已保存\",\"okTitle\":\"好的\"},\"cb:ok\"]");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("歌单已保存", shadowOf(dialog).getMessage().toString());
        assertEquals("好的", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(out.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Success answers carry status 0 and an empty msg.
        assertEquals("[callback ok {\"msg\":\"\",\"status\":0}]", out.toString());
    }

    @Test
    public void confirmAnswersTheButtonPressed() throws Exception {
        List<String> out = openHomePage("module modalmodule confirm [{\"message\":\"删除这首歌吗？\"},\"cb:ok\",\"cb:cancel\"]");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Without okTitle the positive button shows the default text.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[callback cancel {\"msg\":\"\",\"status\":0}]", out.toString());
    }

    @Test
    public void loadingShowsAndHides() throws Exception {
        // The page shows loading, waits 1000, then hides it; idleFor(1 s) below lets that wait run
        // out.
        List<String> out = openHomePage("module modalmodule showLoading [{\"message\":\"加载中...\"},\"cb:shown\"]",
                "wait 1000", "module modalmodule hideLoading [\"cb:hidden\"]");
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", shadowOf(loading).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!loading.isShowing());
        assertEquals("[callback shown {\"msg\":\"\",\"status\":0}, callback hidden {\"msg\":\"\",\"status\":0}]", out.toString());
    }

    @Test
    public void eventWithUnknownKeyAnswersFailure() {
        List<Object> answers = new ArrayList<>();
        WeexEventBean event = new WeexEventBean();
        event.setKey("com.dranonex.framework.event.modal.EventNone");
        // Both invoke paths add to answers, so either way of answering is recorded.
        event.setJscallback(new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        });
        ManagerFactory.getManagerService(DispatchEventManager.class).getBus().post(event);
        // The answer arrives during post(), with status -1 and a msg that names the key.
        assertEquals("[{msg=no handler for com.dranonex.framework.event.modal.EventNone, data=null, status=-1}]", answers.toString());
    }
}
