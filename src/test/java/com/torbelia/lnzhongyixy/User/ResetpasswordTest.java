/*
 * Tests the password reset screen, opened from the approval login's forgotten-password button.
 * tap() clears toasts, clicks a button and runs the device until a toast appears, then returns its
 * text. fill() sets all five fields. The first test captures standard output to read the six-digit
 * code the served host prints when sending, completes a reset, and checks through
 * LoginActivityTest.login that only the new password signs in. The other tests check the local
 * validation alerts in their order and the messages the server gives.
 */
package com.torbelia.lnzhongyixy.User;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torbelia.lnzhongyixy.R;

import host.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetpasswordTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the button and returns the toast it leads to. */
    private static String tap(Activity screen, int button) {
        // Without this reset, a toast from an earlier tap would end the wait at once.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // If no toast appears within 10000 ms, the return is null.
        Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity resetScreen() {
        Device.serve(Device.DATA);
        // The reset screen is reached from an approval login, because only that kind shows the
        // button.
        Activity login = LoginActivityTest.loginScreen(true);
        login.findViewById(R.id.btn_forget_password).performClick();
        return Device.start(next());
    }

    private static void fill(Activity reset, String id, String mobile, String code, String password, String again) {
        type(reset, R.id.et_Name, id);
        type(reset, R.id.et_Phone, mobile);
        type(reset, R.id.et_Code, code);
        type(reset, R.id.et_newPsw, password);
        type(reset, R.id.et_RenewPsw, again);
    }

    @Test
    public void theCodeSentResetsThePasswordAndOnlyTheNewOneSignsIn() {
        Activity reset = resetScreen();
        fill(reset, "t1001", "13800000001", "", "", "");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is redirected before the tap so that the code printed while sending is captured.
        // The finally block restores System.out even if the tap throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        String sent;
        try {
            sent = tap(reset, R.id.btn_Code);
        } finally {
            System.setOut(out);
        }
        assertEquals("发送成功", sent);
        // After a successful send, the code button hides and the countdown label shows.
        assertEquals(View.GONE, reset.findViewById(R.id.btn_Code).getVisibility());
        assertEquals(View.VISIBLE, reset.findViewById(R.id.txt_count).getVisibility());
        // The label can be empty at first, so the test waits up to 3000 ms for text. It then
        // expects digits followed by the resend suffix.
        Device.runUntil(() -> text(reset, R.id.txt_count).length() > 0, 3000);
        assertTrue(text(reset, R.id.txt_count).matches("\\d+s后重发"));

        // The code is taken from the line the host prints for this account and this number.
        Matcher code = Pattern.compile("reset code for t1001 \\(13800000001\\): (\\d{6})").matcher(printed.toString(StandardCharsets.UTF_8));
        assertTrue(code.find());
        fill(reset, "t1001", "13800000001", code.group(1), "newpass1", "newpass1");
        assertEquals("重置密码成功", tap(reset, R.id.btn_OK));
        assertTrue(reset.isFinishing());

        // After the reset, the old password gets the wrong-password alert and the new password
        // opens a page.
        assertEquals(null, LoginActivityTest.login(LoginActivityTest.loginScreen(true), "t1001", "oa123456"));
        assertEquals("密码错误", alert());
        assertTrue(LoginActivityTest.login(LoginActivityTest.loginScreen(true), "t1001", "newpass1") != null);
    }

    @Test
    public void sendingACodeChecksTheNumberAndTheAccount() {
        Activity reset = resetScreen();
        reset.findViewById(R.id.btn_Code).performClick();
        assertEquals("请输入工号", alert());
        type(reset, R.id.et_Name, "t1001");
        // Ten digits, one short of the eleven required.
        type(reset, R.id.et_Phone, "1380000000");
        reset.findViewById(R.id.btn_Code).performClick();
        assertEquals("请输入11位手机号码", alert());

        type(reset, R.id.et_Name, "nobody");
        type(reset, R.id.et_Phone, "13800000001");
        assertEquals("发送失败", tap(reset, R.id.btn_Code));
    }

    @Test
    public void resetChecksItsFieldsInOrderThenSaysWhatTheServerFound() {
        Activity reset = resetScreen();
        // Each row holds id, mobile, code, password, repeat and the expected alert. Each row
        // breaks one rule while every earlier field is valid, so the rows show the order of the
        // checks. Row 4 shows that the repeat's length is checked before the two passwords are
        // compared. Row 6 shows that a blank code counts as empty.
        String[][] fields = {
            {"", "13800000001", "123456", "newpass1", "newpass1", "请输入工号"},
            {"t1001", "138", "123456", "newpass1", "newpass1", "请输入11位手机号码"},
            {"t1001", "13800000001", "123456", "new", "new", "请输入6到18位的密码"},
            {"t1001", "13800000001", "123456", "newpass1", "short", "请输入6到18位的密码"},
            {"t1001", "13800000001", "123456", "newpass1", "newpass2", "两次输入的密码不一致"},
            {"t1001", "13800000001", " ", "newpass1", "newpass1", "请输入验证码"},
        };
        for (String[] f : fields) {
            fill(reset, f[0], f[1], f[2], f[3], f[4]);
            // These alerts appear on the click itself, with no server call, so alert() is read
            // straight away.
            reset.findViewById(R.id.btn_OK).performClick();
            assertEquals(f[5], alert());
        }

        // The last three cases pass the local checks and reach the server: an unknown id, a mobile
        // that does not match the account, and a wrong code.
        fill(reset, "nobody", "13800000001", "123456", "newpass1", "newpass1");
        assertEquals("此用户不存在", tap(reset, R.id.btn_OK));
        fill(reset, "t1001", "13900000002", "123456", "newpass1", "newpass1");
        assertEquals("手机号不匹配", tap(reset, R.id.btn_OK));
        fill(reset, "t1001", "13800000001", "000000x", "newpass1", "newpass1");
        assertEquals("验证码错误", tap(reset, R.id.btn_OK));
    }
}
