/*
 * Checks MainActivity's shell. It covers the three bottom tabs swapping fragments, colours and
 * icons, and the drawer opened by the menu button with the shared text and image. It also covers
 * tolerance of a malformed share file and a stray result, and the two-press back exit.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import host.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A tab is checked by its label's colour and by the drawable resource its image's background
     * was created from.
     */
    private static void assertTab(MainActivity main, int text, int image, int color, int icon) {
        assertEquals(main.getResources().getColor(color), ((TextView) main.findViewById(text)).getCurrentTextColor());
        assertEquals(icon, shadowOf(main.findViewById(image).getBackground()).getCreatedFromResId());
    }

    /**
     * Idles the main looper first because fragment transactions commit asynchronously, then reads
     * the fragment in the main container.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainMainFragmentLayout);
    }

    @Test
    public void theTabsSwapTheirFragmentsColoursAndIcons() {
        MainActivity main = toMain();
        int red = R.color.font_bottom_check_red, gray = R.color.font_bottom_normal_gray;
        assertTrue(shown(main) instanceof AppList);
        assertTab(main, R.id.text_web, R.id.image_web, red, R.drawable.icn_classs);

        main.findViewById(R.id.ll_msglist).performClick();
        assertTrue(shown(main) instanceof MsgTypeList);
        assertTab(main, R.id.text_web, R.id.image_web, gray, R.drawable.icn_classn);
        assertTab(main, R.id.text_msglist, R.id.image_msg, red, R.drawable.icn_msgs);
        assertTab(main, R.id.text_private, R.id.image_private, gray, R.drawable.icn_aboutn);

        main.findViewById(R.id.ll_private).performClick();
        assertTrue(shown(main) instanceof PrivateCenter);
        assertTab(main, R.id.text_msglist, R.id.image_msg, gray, R.drawable.icn_msgn);
        assertTab(main, R.id.text_private, R.id.image_private, red, R.drawable.icn_abouts);

        main.findViewById(R.id.ll_web).performClick();
        assertTrue(shown(main) instanceof AppList);
        // Switching tabs is expected to replace fragments without adding back-stack entries, so
        // back never walks through old tabs.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTab(main, R.id.text_web, R.id.image_web, red, R.drawable.icn_classs);
        assertTab(main, R.id.text_private, R.id.image_private, gray, R.drawable.icn_aboutn);
    }

    @Test
    public void theMenuButtonOpensTheDrawerWithTheSharedTextAndIcon() {
        MainActivity main = toMain();
        ImageView icon = main.findViewById(R.id.headicn);
        Device.runUntil(() -> icon.getDrawable() != null, 10000);

        assertEquals("扫码下载掌上校园", text(main, R.id.txt_share));
        // Text and image name are expected to be persisted under codetext and codeim as well as
        // shown.
        assertEquals("扫码下载掌上校园", stored("codetext"));
        assertEquals("share_qr.png", stored("codeim"));
        assertTrue(shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("/saveicn/share_qr.png"));

        DrawerLayout drawer = main.findViewById(R.id.maincontent);
        main.findViewById(R.id.bar_menu_btn).performClick();
        assertTrue(settle(drawer, true));
        View content = drawer.getChildAt(0);
        // An open drawer shifts the content by the panel's width, within one pixel.
        assertEquals(drawer.getChildAt(1).getWidth(), content.getX(), 1);
    }

    @Test
    public void aShareFileWithoutItsMarkersAndAStrayCameraResultAreIgnored() throws Exception {
        // Serves an error page in place of the QR text file, so the share data lacks the markers
        // it needs.
        Device.serve(dataWith(tmp.getRoot(), "app/app_QRCode.txt", "<html>502 Bad Gateway</html>"));
        Device.launch(true);
        MainActivity main = (MainActivity) Device.start(Device.nextStarted(10000));
        // The condition never holds, so this only lets work run for the 2000 limit before checking
        // that no image name was stored.
        Device.runUntil(() -> false, 2000);
        assertEquals("", stored("codeim"));

        // A cancelled result with null data for request code 2 must be ignored rather than
        // finishing the activity.
        main.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void oneBackPressAsksForASecondWhichEndsTheApp() {
        MainActivity main = toMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed and only warns; the second one, inside expectExit, is
        // expected to end the app.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        expectExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }
}
