/*
 * The app's start under Robolectric (the Android host here): does what the device does when the user starts the
 * app, lets the given seconds pass on the main looper, and prints what started.
 * Run by the README start command; left out of the plain test run.
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.zenrevik.player.PlayerApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.getInteger("seconds", 2)));
        System.out.println("application: " + app.getClass().getName());
        System.out.println("player context: " + PlayerApp.getContent().getPackageName()
                + (PlayerApp.isMainProgress() ? " (main process)" : ""));
    }
}
