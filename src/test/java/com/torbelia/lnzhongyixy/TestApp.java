package com.torbelia.lnzhongyixy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.Tools.ToolsTT;

import host.Device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the app started as a device starts it, its stored values, its dialogs. */
public final class TestApp {
    private TestApp() {
    }

    /** Serves the shipped data, starts the app allowing the permission and returns its main screen. */
    public static MainActivity toMain() {
        Device.serve(Device.DATA);
        Device.launch(true);
        Intent main = Device.nextStarted(10000);
        assertTrue(main.getComponent().getClassName().endsWith("MainActivity"));
        return (MainActivity) Device.start(main);
    }

    /** A copy of the shipped data in dir, with file (a path under it) replaced by content, or removed when null. */
    public static File dataWith(File dir, String file, String content) throws IOException {
        Path from = Device.DATA.toPath();
        try (var paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = dir.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to);
                }
            }
        }
        Path changed = dir.toPath().resolve(file);
        if (content == null) {
            Files.delete(changed);
        } else {
            Files.writeString(changed, content);
        }
        return dir;
    }

    public static String shipped(String file) throws IOException {
        return Files.readString(new File(Device.DATA, file).toPath());
    }

    /** The app's statics as a new process has them: nothing here resets them between tests. */
    public static void freshProcess() throws ReflectiveOperationException {
        var apps = ToolsTT.class.getDeclaredField("appsList");
        apps.setAccessible(true);
        apps.set(null, new ArrayList<AppInfo>());
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lnzy_preference", Context.MODE_PRIVATE);
    }

    public static void store(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String stored(String key) {
        return prefs().getString(key, "");
    }

    public static File appDir() {
        return new File(Environment.getExternalStorageDirectory(), "LNZY_XY");
    }

    /** Draws frames, as the renderer does, until the drawer has opened or closed. */
    public static boolean settle(DrawerLayout drawer, boolean open) {
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.LEFT) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.LEFT) == open;
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest AlertUserDialog shown. */
    public static String alert() {
        Dialog dialog = dialog();
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.text_alertmsg)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what should end the process; the exit the app asks for is stopped and this JVM goes on. */
    public static void expectExit(Runnable run) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            run.run();
            fail("the app did not end its process");
        } catch (SecurityException e) {
            if (!"exit".equals(e.getMessage())) {
                throw e;
            }
        } finally {
            System.setSecurityManager(null);
        }
    }
}
