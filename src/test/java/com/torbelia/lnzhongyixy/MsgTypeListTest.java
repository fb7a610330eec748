/*
 * Drives the message-list tab of the main screen. messages() starts the app through
 * TestApp.toMain, taps the message-list entry, lets the main looper run and returns the list.
 * tap() clicks one row and returns the Intent that the click started. One test checks the four row
 * titles and, with both tickets stored, the page each row opens. The other test stores no tickets
 * and checks that rows 1 to 3 each open the login screen in message mode with their own flags.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgTypeListTest {

    private static ListView messages() {
        MainActivity main = toMain();
        main.findViewById(R.id.ll_msglist).performClick();
        // Idling runs the work the click posted, so the list is shown and has child views before
        // getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.type_list);
    }

    private static Intent tap(ListView list, int row) {
        // The row index is passed as both position and id. next() then returns the Intent the
        // click started, or null if it started none.
        list.performItemClick(list.getChildAt(row), row, row);
        return next();
    }

    @Test
    public void theFourRowsOpenTheirPagesWithTheStoredTickets() {
        ListView list = messages();
        String[] titles = {"通知公告", "网上签批", "校园缴费", "出差申请"};
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
        // Both tickets are stored before any tap, so rows 1 to 3 open their pages directly. Rows 1
        // and 3 both use the "T-1" ticket and row 2 uses "J-1".
        store("user_qpticketid", "T-1");
        store("user_jfticketid", "J-1");

        Intent notice = tap(list, 0);
        assertEquals(AppWeb.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://www.school.example/tzgg/index.htm", notice.getStringExtra("murl"));
        assertEquals("通知公告", notice.getStringExtra("mtitle"));
        assertEquals("http://approval.school.example/oa/information.do?ticketId=T-1&apply=1", tap(list, 1).getStringExtra("murl"));
        Intent pay = tap(list, 2);
        assertTrue(pay.getStringExtra("murl").endsWith("/pay/msgcenter?ticketId=J-1"));
        assertEquals("jf", pay.getStringExtra("mtype"));
        Intent trip = tap(list, 3);
        assertEquals("http://approval.school.example/oa/buInformation.do?ticketId=T-1&apply=1", trip.getStringExtra("murl"));
        assertEquals("出差申请", trip.getStringExtra("mtitle"));
    }

    @Test
    public void withoutATicketEachRowAsksForTheLoginInMessageMode() {
        ListView list = messages();
        // These are the expected appids for rows 1 to 3, read at index row - 1: row 1 gives 0, row
        // 2 gives 2 and row 3 gives 1.
        int[] appids = {0, 2, 1};
        boolean[] approval = {true, false, true};
        for (int row = 1; row <= 3; row++) {
            Intent login = tap(list, row);
            assertEquals("com.torbelia.lnzhongyixy.User.LoginActivity", login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("ismsg", false));
            // The default passed to getBooleanExtra is the opposite of the expected value. A
            // missing "isqp" extra therefore fails the check instead of passing by default.
            assertEquals(approval[row - 1], login.getBooleanExtra("isqp", !approval[row - 1]));
            assertEquals(appids[row - 1], login.getIntExtra("appid", -1));
        }
    }
}
