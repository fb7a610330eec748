/*
 * Creates a centered login dialog with a transparent theme and sets its title text. createDialog
 * must be called before setMessage, which finds the text view through the static instance that
 * createDialog last stored.
 */
package com.torbelia.lnzhongyixy.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.R;

public class LoginDialog extends Dialog {

    private static LoginDialog playDialog = null;

    public LoginDialog(Context context) {
        super(context);
    }

    /**
     * 当窗口焦点改变时调用
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (playDialog == null) {
            return;
        }
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 初始化对话框
     */
    public static LoginDialog createDialog(Context context) {
        playDialog = new LoginDialog(context, R.style.Transparent);
        playDialog.setContentView(R.layout.logindialog);
        playDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return playDialog;
    }

    /**
     * [弹窗标题]
     *
     * @param strMessage
     */
    public void setMessage(String strMessage) {

        // If the layout has no view with this id, the lookup gives null and the text is left
        // unchanged.
        TextView tvMsg = (TextView) playDialog
                .findViewById(R.id.text_title);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

}
