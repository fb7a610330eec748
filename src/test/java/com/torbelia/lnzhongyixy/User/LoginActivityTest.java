/*
 * Covers the login screen. login() dismisses an alert left showing, fills both fields, taps login
 * and runs the device until one of three things happens: a page starts, the login button leaves
 * the screen, or an alert with a message shows. It returns the started Intent or null. loginScreen
 * opens the screen directly, with extras for an approval item or a payment item. The tests check
 * the stored ticket, id and password for each account kind, the URL built for each message row,
 * each error message, a password holding query delimiters, and the forgotten-password button.
 */
package com.torbelia.lnzhongyixy.User;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torbelia.lnzhongyixy.AppWeb;
import com.torbelia.lnzhongyixy.MainActivity;
import com.torbelia.lnzhongyixy.R;

import host.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Types the account and password, taps login and returns the page it opens, or null. */
    static Intent login(Activity login, String id, String password) {
        if (dialog() != null && dialog().isShowing()) {
            // An alert left from the previous attempt would satisfy the wait below at once, so it
            // is closed first.
            dialog().findViewById(R.id.btn_sPositive).performClick(); // the last alert, read
        }
        ((EditText) login.findViewById(R.id.et_Name)).setText(id);
        ((EditText) login.findViewById(R.id.et_Pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda keep the Intent it fetched. next() removes each
        // Intent as it returns it, so that value must be kept.
        Intent[] page = new Intent[1];
        // The last condition needs text_alertmsg, so only an alert ends the wait, not a dialog
        // without a message view.
        Device.runUntil(() -> (page[0] = next()) != null || !login.findViewById(R.id.btn_login).isShown()
                || (dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.text_alertmsg) != null), 10000);
        return page[0];
    }

    static Activity loginScreen(boolean approval) {
        // "isqp" follows the approval flag and chooses between the approval and payment account
        // kinds. "ismsg" false makes this a normal item, not a message row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("murl", approval ? "http://approval.school.example/oa/gomain.do" : "http://www.payment.example/pay/program")
                .putExtra("mtitle", "应用").putExtra("ismsg", false).putExtra("isqp", approval);
        return Device.start(intent);
    }

    @Test
    public void anApprovalItemSignsInAndOpensItsPageWithTheTicket() {
        MainActivity main = toMain();
        GridView grid = main.findViewById(R.id.appgrid);
        // Grid position 0 is the approval item, as the URL, title and mtype checked below show.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity login = Device.start(next());

        Intent page = login(login, "t1001", "oa123456");
        String ticket = stored("user_qpticketid");
        // The server issues the ticket, so the test reads it from storage instead of fixing its
        // value.
        assertTrue(ticket.length() > 0);
        assertEquals(AppWeb.class.getName(), page.getComponent().getClassName());
        // The approval page gets ticketId and apply=1 appended to the item URL. The payment page
        // in the next test gets only ticketId.
        assertEquals("http://approval.school.example/oa/gomain.do?ticketId=" + ticket + "&apply=1", page.getStringExtra("murl"));
        assertEquals("网上签批", page.getStringExtra("mtitle"));
        assertEquals("qp", page.getStringExtra("mtype"));
        assertEquals("t1001", stored("user_qpid"));
        assertEquals("oa123456", stored("user_qppwd"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPaymentAccountStoresItsTicketAndHasNoForgottenPassword() {
        // loginScreen does not serve data, so tests that open the screen directly call serve
        // themselves.
        Device.serve(Device.DATA);
        Activity login = loginScreen(false);
        // The forgotten-password button is gone for a payment login and visible for an approval
        // login, as the last test checks.
        assertEquals(View.GONE, login.findViewById(R.id.btn_forget_password).getVisibility());

        Intent page = login(login, "s2001", "pay123456");
        assertEquals("http://www.payment.example/pay/program?ticketId=" + stored("user_jfticketid"), page.getStringExtra("murl"));
        assertEquals("jf", page.getStringExtra("mtype"));
        assertEquals("s2001", stored("user_jfid"));
        assertEquals("pay123456", stored("user_jfpwd"));
    }

    @Test
    public void inMessageModeEachSignInOpensTheMessagePageOfItsApp() {
        MainActivity main = toMain();
        main.findViewById(R.id.ll_msglist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.type_list);
        String[][] cases = {
            {"t1001", "oa123456", "http://approval.school.example/oa/information.do?ticketId=%s&apply=1", "user_qpticketid"},
            {"s2001", "pay123456", "http://www.payment.example/pay/msgcenter?ticketId=%s", "user_jfticketid"},
            {"t1001", "oa123456", "http://approval.school.example/oa/buInformation.do?ticketId=%s&apply=1", "user_qpticketid"},
        };
        for (int row = 1; row <= 3; row++) {
            String[] c = cases[row - 1];
            // Clearing the ticket makes the row open the login screen. Rows 1 and 3 share
            // user_qpticketid, which row 1's login fills, so it is cleared again before row 3.
            store(c[3], "");
            rows.performItemClick(rows.getChildAt(row), row, row);
            Intent page = login(Device.start(next()), c[0], c[1]);
            // The expected URL is filled with the ticket that this login has just stored.
            assertEquals(String.format(c[2], stored(c[3])), page.getStringExtra("murl"));
        }
    }

    @Test
    public void emptyFieldsUnknownAccountsWrongPasswordsAndNoServerAreSaid() {
        Device.serve(Device.DATA);
        Activity login = loginScreen(true);
        assertEquals(null, login(login, "", ""));
        assertEquals("请输入账号", alert());
        assertEquals(null, login(login, "t1001", ""));
        assertEquals("请输入密码", alert());

        assertEquals(null, login(login, "nobody", "x"));
        assertEquals("用户名不存在", alert());
        assertEquals(null, login(login, "t1001", "wrong"));
        assertEquals("密码错误", alert());
        // A payment account signing in on the approval screen gets the unknown-user alert.
        assertEquals(null, login(login, "s2001", "pay123456"));
        assertEquals("用户名不存在", alert());

        // Pointing main_url at an unreachable host makes the request fail, which gives the network
        // alert.
        store("main_url", "http://unreachable.example/oa");
        assertEquals(null, login(login, "t1001", "oa123456"));
        assertEquals("网络环境差，请重试", alert());
    }

    @Test
    public void aPasswordWithTheQuerysOwnSignsSignsIn() throws Exception {
        // The served accounts file is replaced with one account whose password holds &, + and #.
        // These signs separate or change a URL query unless they are encoded.
        Device.serve(dataWith(tmp.getRoot(), "accounts.txt", "t1001 a&b+c#1 13800000001 qp\n"));
        Intent page = login(loginScreen(true), "t1001", "a&b+c#1");

        assertEquals(AppWeb.class.getName(), page.getComponent().getClassName());
        assertEquals("a&b+c#1", stored("user_qppwd"));
    }

    @Test
    public void forgottenPasswordOpensTheReset() {
        Activity login = loginScreen(true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_forget_password).getVisibility());
        login.findViewById(R.id.btn_forget_password).performClick();
        // The tap starts the reset screen, read from next() without waiting.
        assertEquals(Resetpassword.class.getName(), next().getComponent().getClassName());
    }
}
