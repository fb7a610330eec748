/*
 * Builds a centered alert dialog from a layout and lets callers toggle its button rows and message
 * text and set its title. createDialog must run first: it creates the instance and stores it, plus
 * three looked-up views, in static fields that every later setter reads. Each createDialog call
 * therefore replaces the views that setters on earlier dialogs would touch.
 */
package com.torbelia.lnzhongyixy.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.R;

public class AlertUserDialog extends Dialog {

    /**
     * Set only by createDialog. setAlertTitle looks up its title view through this stored instance
     * rather than through the object it is called on.
     */
    private static AlertUserDialog alertDialog = null;
    private static LinearLayout line_single,line_double;
    private static TextView text_alertmsg;

    public AlertUserDialog(Context context) {
        super(context);
    }

    /**
     * 当窗口焦点改变时调用
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (alertDialog == null) {
            return;
        }
    }

    public AlertUserDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Passing true hides the two-button row and false hides the one-button row. Neither branch
     * makes a row visible again, so the first choice holds for that dialog's lifetime.
     */
    public void setsinglebtn(boolean bs){
        if (bs) {
            line_double.setVisibility(View.GONE);
        }
        else {
            line_single.setVisibility(View.GONE);

        }
    }

    public void setmsghide(boolean bs){
        if (bs) {
            text_alertmsg.setVisibility(View.GONE);
        }
        else {
            text_alertmsg.setVisibility(View.VISIBLE);

        }
    }

    public void showedit(){

    }

    /**
     * 初始化对话框
     */
    public static AlertUserDialog createDialog(Context context) {
        alertDialog = new AlertUserDialog(context, R.style.CustomProgressDialog);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        line_single=(LinearLayout) alertDialog.findViewById(R.id.line_single);
        line_double=(LinearLayout) alertDialog.findViewById(R.id.line_double);
        text_alertmsg=(TextView) alertDialog.findViewById(R.id.text_alertmsg);
        return alertDialog;
    }

    /**
     * [弹窗标题]
     *
     * @param strTitle
     */
    public void setAlertTitle(String strTitle) {

        TextView tvtitle = (TextView) alertDialog
                .findViewById(R.id.text_alerttitle);

        if (tvtitle != null) {
            tvtitle.setText(strTitle);
        }
    }


}
