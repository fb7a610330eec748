/*
 * Device: the host's part of running the app under Robolectric, as a device does it. It serves the
 * app's servers from stubs/, launches the manifest's launcher activity, answers the app's
 * permission request as the user's tap would, runs the main looper while the app works, and starts
 * each of the app's activities that the app asks for. It taps nothing of its own.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServer;

public final class Device {
    /** The data folder that stubs/ ships. */
    public static final File DATA = new File("stubs/data");

    private Device() {
    }

    public static void serve(File data) {
        try {
            StubServer.start(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Launches the launcher activity and answers its permission request with allow or deny. */
    public static Activity launch(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            shadowOf(app).getNextStartedActivity(); // the system's permission screen, answered here
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return activity;
    }

    /** Starts the activity that the intent names: created, started, resumed and shown. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, 10 ms of the app's clock at a time, until done or about timeoutMs of real time. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        for (long waited = 0; waited < timeoutMs; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the next activity the app asks for and returns its intent, or null. */
    public static Intent nextStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }
}
