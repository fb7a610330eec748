/*
 * Builds a progress dialog in the CustomProgressDialog theme with the progress layout centred in
 * its window; createDialog is the only path that sets that layout, and setMessage then writes into
 * it.
 */
package com.torbelia.lnzhongyixy.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 初始化对话框
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog progressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return progressDialog;
    }

    /**
     * [提示信息]
     *
     * @param strMessage
     */
    public void setMessage(String strMessage) {
        // This view resolves only after createDialog has set the layout; a dialog from the bare
        // constructor has no such view.
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(strMessage);
    }
}
