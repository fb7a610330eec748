/*
 * Builds each dialog on a bare Robolectric activity and checks that its setters reach the views of
 * its layout. These are the alert's title, message and one- or two-button rows, the progress text,
 * and the login title and fields.
 */
package com.torbelia.lnzhongyixy.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDialogShowsItsLayoutTitleMessageAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertUserDialog one = AlertUserDialog.createDialog(activity);
        one.setAlertTitle("提示");
        // Single-button mode shows line_single and hides line_double; the second dialog reverses
        // both.
        one.setsinglebtn(true);
        ((TextView) one.findViewById(R.id.text_alertmsg)).setText("消息");
        one.show();
        assertEquals("提示", text(one, R.id.text_alerttitle));
        assertEquals("消息", text(one, R.id.text_alertmsg));
        assertEquals(View.VISIBLE, one.findViewById(R.id.line_single).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.line_double).getVisibility());

        // These checks run without show(), so the setters act on the views as soon as createDialog
        // returns.
        AlertUserDialog two = AlertUserDialog.createDialog(activity);
        two.setsinglebtn(false);
        two.setmsghide(true);
        assertEquals(View.GONE, two.findViewById(R.id.line_single).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.line_double).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.text_alertmsg).getVisibility());

        CustomProgressDialog progress = CustomProgressDialog.createDialog(activity);
        // The surrounding spaces are expected back unchanged, so setMessage does no trimming.
        progress.setMessage(" 正在登录 ");
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals(" 正在登录 ", text(progress, R.id.id_tv_loadingmsg));

        LoginDialog login = LoginDialog.createDialog(activity);
        login.setMessage("请登录");
        login.show();
        assertEquals("请登录", text(login, R.id.text_title));
        // Only the presence of the name field and the login button is checked, not their content.
        assertTrue(login.findViewById(R.id.et_Name) != null && login.findViewById(R.id.btn_login) != null);
    }
}
