/*
 * Exercises the drawer menu on MainActivity: the version label and image share, the pick-then-crop
 * flow that sets the menu background, logout gated on stored account data, and the clear-cache
 * toast.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import host.Device;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    @Test
    public void theMenuShowsTheVersionAndSharesTheSavedImage() {
        MainActivity main = toMain();
        ImageView icon = main.findViewById(R.id.headicn);
        // The head icon loads asynchronously, so the share checks wait until it has a drawable.
        Device.runUntil(() -> icon.getDrawable() != null, 10000);
        assertEquals("版本号 1.0", text(main, R.id.txt_code));

        main.findViewById(R.id.txt_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser; the ACTION_SEND intent itself rides in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File(appDir(), "saveicn/share_qr.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPickedAndCroppedImageBecomesTheMenuBackground() throws Exception {
        MainActivity main = toMain();
        main.findViewById(R.id.ln_skin).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A picked image is expected to lead straight to a crop of that same URI, writing to
        // menuback.jpg.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getData().toString());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("/LNZY_XY/menuback.jpg"));

        // Puts an image at the crop's output path, so the handler for the crop result has a file
        // to load.
        Files.copy(new File(Device.DATA, "lnzy/kb.png").toPath(), new File(appDir(), "menuback.jpg").toPath()); // the crop's part
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        DrawerLayout drawer = main.findViewById(R.id.maincontent);
        // Child 1 is the drawer panel; a BitmapDrawable background shows the file was loaded.
        assertTrue(drawer.getChildAt(1).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void logoutAsksOnlyWithATicketAndClearsBothAccounts() {
        MainActivity main = toMain();
        DrawerLayout drawer = main.findViewById(R.id.maincontent);
        main.findViewById(R.id.bar_menu_btn).performClick();
        assertTrue(settle(drawer, true));
        main.findViewById(R.id.ln_logout).performClick();
        // With nothing stored, logout must not show a confirmation.
        assertTrue(dialog() == null || !dialog().isShowing());

        // These are both accounts' ticket, id and password keys; each gets a value so that logout
        // has something to clear.
        String[] keys = {"user_qpticketid", "user_qpid", "user_qppwd", "user_jfticketid", "user_jfid", "user_jfpwd"};
        for (String key : keys) {
            store(key, "x");
        }
        main.findViewById(R.id.ln_logout).performClick();
        assertEquals("是否注销当前账号？", alert());
        dialog().findViewById(R.id.btn_dPositive).performClick();

        for (String key : keys) {
            // The key is the assertion message, so a failure names the key left behind.
            assertEquals(key, "", stored(key));
        }
        // Confirming logout is also expected to close the drawer.
        assertTrue(settle(drawer, false));
    }

    @Test
    public void clearCacheSaysSo() {
        MainActivity main = toMain();
        main.findViewById(R.id.ln_clear).performClick();
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
    }
}
