/*
 * Runs the app's startup through host.Device, which serves a data folder, launches the app with
 * the storage permission granted or denied, and waits for activities or dialogs. The tests cover
 * the normal path (configuration stored, icons saved under saveicn, main screen opened), a stored
 * version that skips the download, a denied permission, and broken version files. They also cover
 * an icon that is not an image and the update flow: the offer dialog, the download under a
 * progress dialog, the md5 check, the install Intent, a retry on mismatch and the login after a
 * failed fetch. Tests that need altered data copy the shipped data into a temporary folder with
 * one file changed, through dataWith.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import host.Device;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Each test gets its own folder, which is removed after the test, so a changed file never
     * reaches another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startUpStoresTheConfigurationDownloadsTheIconsAndOpensTheMainScreen() {
        Device.serve(Device.DATA);
        Device.launch(true);
        // Waits for the started Intent with a limit of 10000 ms.
        Intent main = Device.nextStarted(10000);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        File icons = new File(appDir(), "saveicn");
        // Each of the six icons must exist as a file. The icon name is the assertion message, so a
        // failure names the missing icon.
        for (String icon : new String[] {"defim.png", "oa.png", "kb.png", "ts.png", "jf.png", "tel.png"}) {
            assertTrue(icon, new File(icons, icon).isFile());
        }
        assertEquals("http://approval.school.example/oa", stored("main_url"));
        assertEquals("3", stored("app_ver"));
        assertEquals("校园服务", stored("tool_name"));
        // app_itemall holds items whose fields are split by "##" and which end with ";". The
        // prefix checked here is the first item.
        assertTrue(stored("app_itemall").startsWith("网上签批##oa.png##http://approval.school.example/oa/gomain.do##01##func##0##;"));
    }

    @Test
    public void aStoredVersionAsNewAsTheServersSkipsTheDownload() {
        // A stored version of 3 is as new as the served one, so nothing is fetched. No icon is
        // written, and app_itemall stays unset, which stored reads back as "".
        store("app_ver", "3");
        Device.serve(Device.DATA);
        Device.launch(true);

        assertEquals(MainActivity.class.getName(), Device.nextStarted(10000).getComponent().getClassName());
        assertFalse(new File(appDir(), "saveicn/oa.png").exists());
        assertEquals("", stored("app_itemall"));
    }

    @Test
    public void aDeniedPermissionOpensTheMainScreenAtOnce() {
        // There is no serve call. With the permission denied, the main screen starts at once and
        // is read straight from next() without waiting.
        Device.launch(false);

        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(new File(appDir(), "saveicn/defim.png").exists());
    }

    @Test
    public void anEmptyVersionFileShowsTheNetworkDialogWhoseConfirmEndsTheApp() throws Exception {
        Device.serve(dataWith(tmp.getRoot(), "app/version_ini_json.txt", ""));
        Device.launch(true);
        // runUntil drives the device until the predicate holds, here until a dialog is showing.
        Device.runUntil(() -> dialog() != null && dialog().isShowing(), 10000);

        assertEquals("网络出现问题", alert());
        // expectExit turns the app's exit call into a caught SecurityException. The test fails if
        // the confirm button does not end the process.
        expectExit(() -> dialog().findViewById(R.id.btn_sPositive).performClick());
    }

    @Test
    public void aVersionFileMissingAFieldShowsTheNetworkDialog() throws Exception {
        // Renaming the "tool" key to "tools" keeps the file valid JSON but removes a field the app
        // reads.
        String version = shipped("app/version_ini_json.txt").replace("\"tool\"", "\"tools\"");
        Device.serve(dataWith(tmp.getRoot(), "app/version_ini_json.txt", version));
        Device.launch(true);
        Device.runUntil(() -> dialog() != null && dialog().isShowing(), 10000);

        assertEquals("网络出现问题", alert());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconThatIsNoImageIsSkippedOnTheWayToTheMainScreen() throws Exception {
        Device.serve(dataWith(tmp.getRoot(), "lnzy/kb.png", "<html>not found</html>"));
        Device.launch(true);

        assertEquals(MainActivity.class.getName(), Device.nextStarted(10000).getComponent().getClassName());
        assertFalse(new File(appDir(), "saveicn/kb.png").exists());
        assertTrue(new File(appDir(), "saveicn/tel.png").isFile());
    }

    /**
     * This is the package URL in the shipped version file. offerUpdate swaps it to point the offer
     * at another file.
     */
    private static final String PACKAGE = "http://download.example:9000/app/LNZY_XY.apk";

    /** Starts on the shipped data with a newer package on offer; md5 replaces the package's own when not null. */
    private void offerUpdate(String apkurl, String md5) throws Exception {
        // Raising apkversion from 1 to 2 makes the served version newer, so the update offer
        // appears.
        String version = shipped("app/version_ini_json.txt").replace("\"apkversion\": 1", "\"apkversion\": 2")
                .replace(PACKAGE, apkurl);
        if (md5 != null) {
            // The shipped md5 is replaced as literal text, so the downloaded package no longer
            // matches it.
            version = version.replace("fba0c2a506276ca1e59fd2b2868b45ab", md5);
        }
        Device.serve(dataWith(tmp.getRoot(), "app/version_ini_json.txt", version));
        Device.launch(true);
        // Returns with the offer dialog showing, ready for the confirm tap.
        Device.runUntil(() -> dialog() != null && dialog().isShowing(), 10000);
    }

    @Test
    public void aNewerPackageIsShownDownloadedCheckedAndInstalled() throws Exception {
        offerUpdate(PACKAGE, null);
        assertEquals("版本号：2\n更新日期：2026-12-01\n更新内容：修复已知问题", alert());

        dialog().findViewById(R.id.btn_sPositive).performClick();
        assertTrue(dialog() instanceof ProgressDialog);
        // The download and the check run until the app ends its process, which expectExit catches.
        // The install Intent was started before the exit and is read next.
        expectExit(() -> Device.runUntil(() -> false, 10000));

        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer through a content URI built from the provider
        // authority, not through a file path.
        assertEquals("content://com.torbelia.lnzhongyixy.fileProvider/lnzy_xy/LNZY_XY.apk", install.getData().toString());
        assertTrue(new File(appDir(), "LNZY_XY.apk").isFile());
    }

    @Test
    public void aPackageWhoseMd5DiffersIsOfferedAgain() throws Exception {
        offerUpdate(PACKAGE, "00000000000000000000000000000000");
        dialog().findViewById(R.id.btn_sPositive).performClick();
        Device.runUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog), 10000);

        assertEquals("校验失败，请重新下载", alert());
        // The retry dialog's title holds only the version line.
        assertEquals("版本号：2", ((TextView) dialog().findViewById(R.id.text_alerttitle)).getText().toString());
        Dialog retry = dialog();
        retry.findViewById(R.id.btn_sPositive).performClick();
        // Confirming the retry closes that dialog and opens a new progress dialog. When that
        // dialog closes, the second download has ended.
        assertFalse(retry.isShowing());
        Dialog download = dialog();
        assertTrue(download instanceof ProgressDialog);
        assertTrue(Device.runUntil(() -> !download.isShowing(), 10000));
    }

    @Test
    public void aPackageThatCannotBeFetchedOpensTheLogin() throws Exception {
        // The served data has no file at this URL, so the download fails.
        offerUpdate("http://download.example:9000/app/missing.apk", null);
        dialog().findViewById(R.id.btn_sPositive).performClick();
        Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);

        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
        assertEquals("com.torbelia.lnzhongyixy.User.LoginActivity", next().getComponent().getClassName());
    }
}
