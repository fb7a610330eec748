/*
 * Robolectric tests for the home screen's app grid and tool list on MainActivity. They cover the
 * items and icons shown, where a tap leads with and without a stored ticket, and how an empty grid
 * fills on refresh. Taps go through performItemClick, and the resulting intent is read back
 * through the TestApp helpers.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import host.Device;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the file path the item's bitmap was decoded from, so icons are identified by saved
     * file name; the cast fails if the image holds a non-bitmap drawable.
     */
    private static String icon(View item, int id) {
        return shadowOf(((BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    private static Intent tap(MainActivity main, int grid, int position) {
        GridView view = main.findViewById(grid);
        // The position doubles as the item id; the next started intent, if any, is returned for
        // checking.
        view.performItemClick(view.getChildAt(position), position, position);
        return next();
    }

    @Test
    public void theGridAndToolListShowTheItemsWithTheirIcons() throws Exception {
        Device.serve(dataWith(tmp.getRoot(), "lnzy/ts.png", null));
        Device.launch(true);
        MainActivity main = (MainActivity) Device.start(Device.nextStarted(10000));
        GridView grid = main.findViewById(R.id.appgrid);
        GridView tools = main.findViewById(R.id.toollist);

        assertEquals(4, grid.getChildCount());
        String[] titles = {"网上签批", "课表查询", "图书馆", "更多"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i).findViewById(R.id.apptxt)).getText().toString());
        }
        assertTrue(icon(grid.getChildAt(0), R.id.appim).endsWith("/saveicn/oa.png"));
        // The third item is expected to fall back to the default icon, while the first uses its
        // own saved file.
        assertTrue(icon(grid.getChildAt(2), R.id.appim).endsWith("/saveicn/defim.png"));
        ImageView more = grid.getChildAt(3).findViewById(R.id.appim);
        // The last item uses a packaged drawable, so it is checked by resource id rather than by
        // file path.
        assertEquals(R.drawable.icn_more, shadowOf(more.getDrawable()).getCreatedFromResId());

        assertEquals("校园服务", text(main, R.id.tooltitle));
        assertEquals(2, tools.getChildCount());
        assertEquals("校园缴费", ((TextView) tools.getChildAt(0).findViewById(R.id.txtname)).getText().toString());
        assertEquals("在线缴费", ((TextView) tools.getChildAt(0).findViewById(R.id.txtcurtype)).getText().toString());
        assertTrue(icon(tools.getChildAt(1), R.id.imicn).endsWith("/saveicn/tel.png"));
    }

    @Test
    public void aGridItemOpensItsPageOrTheLoginOrSaysItIsComing() {
        MainActivity main = toMain();

        // An item that needs no login goes straight to AppWeb with its URL, its title and an empty
        // type.
        Intent open = tap(main, R.id.appgrid, 1);
        assertEquals(AppWeb.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.school.example/kb/index.htm", open.getStringExtra("murl"));
        assertEquals("课表查询", open.getStringExtra("mtitle"));
        assertEquals("", open.getStringExtra("mtype"));

        // With no approval ticket stored, the first item leads to LoginActivity instead, carrying
        // the target URL with ismsg false and isqp true.
        Intent login = tap(main, R.id.appgrid, 0);
        assertEquals("com.torbelia.lnzhongyixy.User.LoginActivity", login.getComponent().getClassName());
        assertEquals("http://approval.school.example/oa/gomain.do", login.getStringExtra("murl"));
        assertEquals("网上签批", login.getStringExtra("mtitle"));
        assertFalse(login.getBooleanExtra("ismsg", true));
        assertTrue(login.getBooleanExtra("isqp", false));

        store("user_qpticketid", "T-1");
        // Once user_qpticketid holds T-1, the target becomes the base URL plus
        // ?ticketId=T-1&apply=1, with type qp.
        Intent signedIn = tap(main, R.id.appgrid, 0);
        assertEquals("http://approval.school.example/oa/gomain.do?ticketId=T-1&apply=1", signedIn.getStringExtra("murl"));
        assertEquals("qp", signedIn.getStringExtra("mtype"));

        // Items without a page start nothing and show the coming-soon alert instead.
        assertEquals(null, tap(main, R.id.appgrid, 2));
        assertEquals("功能开发中，敬请期待！", alert());
        // The first alert is closed through its positive button before the last item is tapped.
        dialog().findViewById(R.id.btn_sPositive).performClick();
        assertEquals(null, tap(main, R.id.appgrid, 3));
        assertEquals("功能开发中，敬请期待！", alert());
    }

    @Test
    public void theFirstToolFollowsThePaymentTicketTheOthersOpenAtOnce() {
        MainActivity main = toMain();

        Intent login = tap(main, R.id.toollist, 0);
        assertEquals("com.torbelia.lnzhongyixy.User.LoginActivity", login.getComponent().getClassName());
        assertEquals("http://www.payment.example/pay/program", login.getStringExtra("murl"));
        assertFalse(login.getBooleanExtra("isqp", true));

        // With user_jfticketid set to J-1, the payment URL gains only ?ticketId=J-1, without the
        // apply parameter used for approval, and carries type jf.
        store("user_jfticketid", "J-1");
        Intent pay = tap(main, R.id.toollist, 0);
        assertEquals("http://www.payment.example/pay/program?ticketId=J-1", pay.getStringExtra("murl"));
        assertEquals("jf", pay.getStringExtra("mtype"));

        // Clearing the payment ticket shows that the second tool does not depend on it: it opens
        // directly yet still carries type jf.
        store("user_jfticketid", "");
        Intent phones = tap(main, R.id.toollist, 1);
        assertEquals(AppWeb.class.getName(), phones.getComponent().getClassName());
        assertEquals("http://www.school.example/tel/list.htm", phones.getStringExtra("murl"));
        assertEquals("电话簿", phones.getStringExtra("mtitle"));
        assertEquals("jf", phones.getStringExtra("mtype"));
    }

    @Test
    public void withNoItemsTheRefreshButtonFetchesAndFillsTheGrid() throws Exception {
        // Starts from freshProcess with launch(false), and the no-data panel is expected to be
        // visible at first.
        freshProcess();
        Device.serve(Device.DATA);
        Device.launch(false);
        MainActivity main = (MainActivity) Device.start(next());
        GridView grid = main.findViewById(R.id.appgrid);
        View noData = main.findViewById(R.id.lnnodata);
        assertEquals(View.VISIBLE, noData.getVisibility());

        main.findViewById(R.id.btn_refresh).performClick();
        // Refresh fetches in the background, so the test waits, with a limit of 10000, for the
        // no-data panel to hide.
        Device.runUntil(() -> noData.getVisibility() == View.GONE, 10000);

        // After the fetch, the adapter holds four items, the tool icon is saved under saveicn, and
        // app_ver holds 3.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(new File(appDir(), "saveicn/tel.png").isFile());
        assertEquals("3", stored("app_ver"));
    }
}
